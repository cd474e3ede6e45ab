/*
 * Base of every tree node: holds the layout settings and default methods that subclasses override.
 * Rendering takes a level, the count of spaces to indent, and a flat flag that drops the indent of
 * a node's own first line.
 */
package BradeVel;

public abstract class Node
{
   /**
    * Spaces added per nesting level by NodeObj and NodeArray.
    */
   int mTabWidth = 3;
   String mNl = System.getProperty("line.separator");

   // =========================================================================

   public String getAsString()
   {
      // start from 0 level

      return(getAsString(0,false));
   }

   public String getAsStrippedString()
   {
      if (this instanceof NodeString)
      {
         return(((NodeString) this).getAsStrippedString());
      }
      else
      {
         return(getAsString());
      }
   }

   public String getAsString(int level, boolean flat)
   {
      return("not implemented!");
   }

   protected String indent(int i)
   {
      String str = "";
      for (int k = 0; k < i; k++)
      {
          str += " ";
      }
      return(str);
   }


   public Node getNext()
   {
      System.out.println("getNext() not available for this kind of node!");
      return(null);
   }


   public Node get(int i)
   {
      System.out.println("get() not available for this kind of node!");
      return(null);
   }


}
