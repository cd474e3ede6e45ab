/*
 * Parse error carrying the input text, a position one past the offending index and a message;
 * getErrMsg draws a caret under that index.
 */
package BradeVel;

public class ParseErrorEx extends Exception
{

    private String mJsonStr;
    private int    mPos;
    private String mErrStr;
    private String mNl = System.getProperty("line.separator");

    public int getErrPos()
    {
        return(mPos - 1);
    }

    public String getErrStr()
    {
        return(this.mErrStr);
    }


    /**
     * Leaves text, position and message unset, so getErrMsg prints null for both texts and errPos
     * -1.
     */
    public ParseErrorEx()
    {

    }


    protected ParseErrorEx(String jsonStr, int pos, String errStr)
    {
        super(errStr);
        mJsonStr = jsonStr;
        mPos = pos;
        mErrStr = errStr;
    }


    public String getErrMsg()
    {
        int errPos = 0;
        String msgStr = "";
        StringBuilder sb = new StringBuilder();

         errPos = this.mPos - 1;

         for (int i = 0; i < errPos; i++)
         {
             sb.append('-');
         }
         // For mPos 4 the marker line is ---^ errPos: 3, under the input's fourth character.
         sb.append('^').append(" errPos: ").append(errPos);

         msgStr += (mJsonStr) + mNl;
         msgStr += sb + mNl;
         msgStr += mErrStr;

         return(msgStr);
    }


}
