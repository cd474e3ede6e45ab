/*
 * Object node: holds its pairs in a NodeMembers list, renders them and looks values up by key.
 * getNext, get and setIdx all work on that list's cursor and indexes, the same cursor JsonObj
 * uses.
 */
package BradeVel;

public class NodeObj extends NodeValue
{
    protected NodeMembers mNodeMembers = new NodeMembers();

    // =========================================================================

    @Override
    public String getAsString(int level, boolean flat)
    {
        // flat leaves off the indent on the opening brace, for an object placed after a key.
        String strBuff = (flat == true) ? "{" : indent(level) + "{";

        if (mNodeMembers == null)
        {
            return(strBuff + "}");
        }
        else if ((mNodeMembers.getAsString(0, flat)).contains(mNl))
        {
            // A level-0 test render decides the layout: if it spans lines, the pairs go on their
            // own lines at level + 3 and the closing brace sits at level.
            return(strBuff + mNl
                           + mNodeMembers.getAsString(
                                                    level + mTabWidth,
                                                    true
                                                   )
                           + mNl
                           + indent(level) + "}");
        }
        else
        {
            // Single-line form: one pair renders as { "age" : 23 }, and an empty object gives { }
            // with two spaces.
            return(strBuff + " " + mNodeMembers.getAsString(0, flat) + " }");
        }

    }

    public void setIdx(int i)
    {
        mNodeMembers.mIdx = i;
    }

    @Override
    public NodePair getNext()
    {
        return(this.mNodeMembers.getNext());
    }

    @Override
    public NodePair get(int i)
    {
        return(this.mNodeMembers.get(i));
    }

    /**
     * Same lookup as in JsonObj. It saves and restores the cursor, quotes a bare name, returns the
     * first match, and gives null if no key matches.
     */
    public NodeValue getValue(String name)
    {
        int orgIdx = this.mNodeMembers.mIdx;
        NodeValue nv = null;


        if (name.isEmpty() || name.charAt(0) != '"')
        {
             name = "\"" + name + "\"";
        }

        mNodeMembers.mIdx = 0;
        for (NodePair pair = getNext(); pair != null; pair = getNext())
        {
            if (pair.getString().getAsString().equals(name))
            {
                nv = pair.getValue();
                break;
            }
        }

        this.mNodeMembers.mIdx = orgIdx;
        return(nv);
    }

    // =========================================================================

    public void add(NodePair np)
    {
        this.mNodeMembers.add(np);
    }


}
