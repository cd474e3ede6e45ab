/*
 * Keyword node for true; renders the bare word, indented unless flat.
 */
package BradeVel;

public class NodeTrue extends NodeValue
{
    String mVal = "true";
    public String getAsString(int level, boolean flat) { return(((flat == true) ? mVal : indent(level) + mVal)); }

}
