package BradeVel;

public class NodeString extends NodeValue
{
    protected String mString;

   // =========================================================================

    NodeString(String str)
    {
       // Quotes are added only if missing. The text itself is not escaped. An empty str throws
       // from charAt(0).
       if (str.charAt(0) != '"')
       {
           mString = "\"" + str + "\"";
       }
       else
       {
           mString = str;
       }
    }

    // =========================================================================

    @Override
    public String getAsString(int level, boolean flat)
    {
        return(flat == true ? mString : indent(level) + mString);



    }

    @Override
    public String getAsStrippedString()
    {
        String str = this.mString;

        // Quotes are removed only when both ends are quotes. Escapes inside stay as written.
        if (  (str.charAt(0) == '"')
            && (str.charAt(str.length() - 1) == '"'))
        {
            str = str.substring(1, str.length() - 1);
        }

        return(str);
    }

}
