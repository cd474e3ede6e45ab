/*
 * Keyword node for null; renders the bare word, indented unless flat.
 */
package BradeVel;

public class NodeNull extends NodeValue
{
    protected String mVal = "null";

    public String getAsString(int level, boolean flat)
    {
        return(((flat == true) ? mVal : indent(level) + mVal));
    }

}
