/*
 * Ordered list of array values with a read cursor mIdx, used by NodeArray for storage, rendering
 * and stepping.
 */
package BradeVel;

import java.util.ArrayList;

public class NodeElements extends Node
{
   protected ArrayList<NodeValue> mValueList = new ArrayList<NodeValue>();
   protected int mIdx = 0;

    // =========================================================================

   protected void add(NodeValue value)
   {
      mValueList.add(value);
   }

   // =========================================================================

   @Override
   public String getAsString(int level, boolean flat)
   {
       // Each value is rendered at the same level with its own indent, whatever flat is; values
       // are joined by a comma, a space and a line break, so two or more values always span lines.
       String strBuff = "";
       int size = mValueList.size();

       if (size > 0)
       {
           strBuff += mValueList.get(0).getAsString(
                                                level,
                                                false
                                               );
       }

       // kohden printataan loppuja, eka o jo printatu

       for (int i = 1; i < size; i++)
       {
           strBuff += ", " + mNl + mValueList.get(i).getAsString(
                                                level,
                                                false
                                               );
       }


       return (strBuff);
    }


    public void setIdx(int i)
    {
      mIdx = i;
    }

    @Override
    public NodeValue getNext()
    {
       // Returns the value at mIdx and advances; at the end it returns null without moving the
       // cursor.
       return(mIdx < mValueList.size() ? mValueList.get(mIdx++) : null);
    }

    @Override
    public NodeValue get(int i)
    {
        NodeValue nv = null;

        // Out-of-range indexes, negative ones included, give null.
        if (i >= 0 && i < mValueList.size())
        {
           nv = mValueList.get(i);
        }

        return(nv);

    }

    public int size()
    {
        return this.mValueList.size();

    }

}
