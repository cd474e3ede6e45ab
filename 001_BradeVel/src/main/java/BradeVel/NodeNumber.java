/*
 * Number node keeping its text as read or built.
 */
package BradeVel;

public class NodeNumber extends NodeValue
{
   protected final String mString;

    NodeNumber(String str)
    {
        mString = str;
    }

    public String getAsString(int level, boolean flat)
    {
        return(((flat == true) ? mString : indent(level) + mString));
    }

    public int getAsInt()
    {
// Only plain integer text parses; 23.0 or 2e3 throws NumberFormatException.
return(Integer.parseInt(mString));
    }


}
