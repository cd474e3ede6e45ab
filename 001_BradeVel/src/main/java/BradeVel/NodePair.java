/*
 * A key and its value. The constructors turn a Java name and value into nodes, quoting and
 * escaping the name; the no-argument one leaves both null for the parser to fill.
 */
package BradeVel;

public class NodePair extends Node
{
    protected NodeString mString;
    protected NodeValue  mValue;

    public NodeString getString() { return(mString); }
    public NodeValue getValue() { return(mValue); }

    // =========================================================================
    public NodePair()
    {
        ;
    }

    public NodePair(String name, String val)
    {
        mString = new NodeString(name);
        mValue = new NodeString(val);
    }

    public NodePair(String name, double num)
    {
        mString = new NodeString(name);
        // Double.toString gives 23.0 for 23 and 1.0E10 for 1e10.
        mValue = new NodeNumber(Double.toString(num));
    }

    public NodePair(String name, boolean val)
    {
        mString = new NodeString(name);

        if (val)
        {
            mValue = new NodeTrue();
        }
        else
        {
            mValue = new NodeFalse();
        }
    }


    public NodePair(String name)
    {
        mString = new NodeString(name);
        mValue = new NodeNull();
    }

    public NodePair(String name, NodeArray ns)
    {
        mString = new NodeString(name);
        mValue = ns;
    }

    public NodePair(String name, JsonObj jo)
    {
        mString = new NodeString(name);
        mValue = jo.mNodeObj;
    }


    // =========================================================================

    @Override
    public String getAsString(int level, boolean flat)
    {
        String key = mString.getAsString(level, true);
        // Inner lines of a multi-line value are indented past the key: at level 0 with the key
        // "hobbies" (9 characters with its quotes) the value gets level 12, so its closing bracket
        // lines up under the opening one.
        int valLevel = level + key.length() + " : ".length();

        return(indent(level) + key + " : " + mValue.getAsString(valLevel, true));
    }


}
