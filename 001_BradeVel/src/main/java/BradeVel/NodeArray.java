/*
 * Array node: holds its values in a NodeElements list and renders them; getNext and setIdx move
 * that list's cursor, and get reads by index.
 */
package BradeVel;

public class NodeArray extends NodeValue
{
    protected NodeElements mNodeElements = new NodeElements();

    // =========================================================================

    public void add(NodeValue nv)
    {
        if (mNodeElements == null)
        {
            mNodeElements = new NodeElements();
        }

        mNodeElements.add(nv);
    }

    // =========================================================================

    @Override
    public String getAsString(int level, boolean flat)
    {
        // flat leaves off the indent on the opening bracket, for an array that follows a key on
        // the same line.
        String strBuff = (flat == true) ? "[" : indent(level) + "[";

        if (mNodeElements == null)
        {
           return(strBuff + "]");
        }
        else if ((mNodeElements.getAsString(0, flat)).contains(mNl))
        {
           // The elements are first rendered at level 0 only to test for a line break; with two or
           // more elements, or one multi-line element, each element goes on its own line at level
           // + 3 and the bracket closes at level.
           return(strBuff + mNl
                          + mNodeElements.getAsString(
                                                   level + mTabWidth,
                                                   flat
                                                  )
                          + mNl
                          + indent(level) + "]");
        }
        else
        {
           // Otherwise the array takes one line, such as [ "a" ]; an empty array gives [ ] with
           // two spaces.
           return(strBuff + " " + mNodeElements.getAsString(0, flat) + " ]");

        }
    }

    public void setIdx(int i)
    {
        if (mNodeElements != null)
        {
            this.mNodeElements.mIdx = i;
        }
    }

    @Override
    public NodeValue getNext()
    {
        return(mNodeElements == null ? null : this.mNodeElements.getNext());
    }

    @Override
    public NodeValue get(int i)
    {
        return(mNodeElements == null ? null : this.mNodeElements.get(i));
    }

    public int size()
    {
       return this.mNodeElements.size();
    }

}
