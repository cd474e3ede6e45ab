/*
 * Keyword node for false; renders the bare word, indented unless flat.
 */
package BradeVel;

public class NodeFalse extends NodeValue
{
    String mVal = "false";
    public String getAsString(int level, boolean flat) { return(((flat == true) ? mVal : indent(level) + mVal)); }
    public boolean getAsBoolean() { return(mVal.equals("true")); }
}
