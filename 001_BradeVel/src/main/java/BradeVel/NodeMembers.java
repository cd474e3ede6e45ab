/*
 * Ordered list of an object's key–value pairs, with a cursor mIdx that NodeObj and JsonObj use for
 * getNext walks and key lookup.
 */
package BradeVel;

import java.util.ArrayList;

public class NodeMembers extends Node
{
    protected ArrayList<NodePair> mPairList = new ArrayList<NodePair>();
    protected int mIdx = 0;

    // =========================================================================

    @Override
    public String getAsString(int level, boolean flat)
    {
        int size = mPairList.size();
        String strBuff = "";

        if (size > 0)
        {
            strBuff += mPairList.get(0).getAsString(
                                                    level,
                                                    flat
                                                   );
        }

        // kohden printataan loppuja, eka o jo printatu

        for (int i = 1; i < size; i++)
        {
            // Pairs are joined by a comma and a line break, so an object with two or more pairs
            // always renders over several lines.
            strBuff += "," + mNl + mPairList.get(i).getAsString(
                                                    level,
                                                    flat
                                                   );
        }


        return (strBuff);
    }


    public void setIdx(int i)
    {
       mIdx = i;
    }

    @Override
    public NodePair getNext()
    {
        NodePair np = null;
        if (mIdx < mPairList.size())
        {
            np = mPairList.get(mIdx);
        }

        // The cursor moves even past the end, so once it is exhausted every call returns null
        // until mIdx is set back.
        mIdx++;

        return(np);
    }

    @Override
    public NodePair get(int i)
    {
        NodePair np = null;

        // Indexes outside 0..size-1 give null.
        if (i >= 0 && i < mPairList.size())
        {
           np = mPairList.get(i);
        }

        return(np);

    }

    public void add(NodePair np)
    {
        mPairList.add(np);
    }

}
