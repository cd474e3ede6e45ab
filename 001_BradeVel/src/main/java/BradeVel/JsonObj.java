/*
 * Wraps an object tree, parsed from text or built by hand, and adds key lookup and pair appending
 * on top of it. Each constructor leaves a root node: parsed from text, the empty object {}, or a
 * node passed in. Lookup and iteration share one cursor, the mIdx of the root's member list.
 * getValue saves and restores that cursor, so a walk done with getNext is not disturbed. addPair
 * turns Java values into nodes and appends them.
 */
package BradeVel;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JsonObj
{
    /**
     * Root of the tree; every read and write of this class goes through it, and it may be shared
     * with other wrappers or arrays.
     */
    protected NodeObj mNodeObj;


    // =========================================================================

    public JsonObj() // empty obj
    {
        JsonParser jsonParser = new JsonParser();

        try
        {
            mNodeObj = jsonParser.createTree("{}");
        }
        catch (ParseErrorEx ex)
        {
            // If parsing {} fails, the error is only logged and mNodeObj stays null.
            Logger.getLogger(JsonObj.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // =========================================================================

    public JsonObj(NodeObj nodeObj)
    {
        mNodeObj = nodeObj;
    }

    public JsonObj(String jsonStr) throws BradeVel.ParseErrorEx
    {
        // A null text throws a ParseErrorEx with no input, position or message set.
        if (jsonStr == null)
        {
            throw new ParseErrorEx();
        }

        JsonParser jsonParser = new JsonParser();
        // The whole string must be exactly one object. Characters other than whitespace left
        // after its closing brace raise ParseErrorEx.
        mNodeObj = jsonParser.createTree(jsonStr);
    }


    // =========================================================================

    public NodeObj getNodeObj() { return mNodeObj; }
    public void setNodeObj(NodeObj nodeObj) { mNodeObj = nodeObj; }

    public String getAsString()
    {
        return mNodeObj.getAsString(0,false);
    }

    // =========================================================================

    public NodePair getNext()
    {
        // Steps the cursor shared with getValue; after the last pair it keeps giving null until
        // the index is set back.
        return mNodeObj.getNext();
    }

    public NodePair get(int i)
    {
        return mNodeObj.get(i);
    }


    // =========================================================================

    public String getValueAsString(String name)
    {
        // Gives the value as rendered text, so a string keeps its quotes: for main's text, name
        // yields "Mike" with the quote marks, and a missing key yields null.
        NodeValue nodeValue = getValue(name);
        return (nodeValue == null) ? null : nodeValue.getAsString();
    }

    public NodeValue getValue(String name)
    {
        // The cursor is saved so that a caller midway through a getNext walk resumes at the same
        // pair.
        int orgIdx = this.mNodeObj.mNodeMembers.mIdx;
        NodeValue nv = null;

        // Keys are stored with their quotes, so age is looked up as "age", and an empty name as
        // "".
        if (name.isEmpty() || name.charAt(0) != '"')
        {
            name = "\"" + name + "\"";
        }

        // The scan restarts from the first pair and stops at the first match, so with duplicate
        // keys the earliest one wins.
        this.mNodeObj.mNodeMembers.mIdx = 0;
        for (NodePair pair = getNext(); pair != null; pair = getNext())
        {
            if (pair.mString.getAsString().equals(name))
            {
                nv = pair.mValue;
                break;
            }
        }

        this.mNodeObj.mNodeMembers.mIdx = orgIdx;
        return nv;
    }

    // =========================================================================

    public void addPair(String name, String val)
    {
        // Pairs are appended, never merged: adding an existing key keeps both, and getValue still
        // returns the first.
        mNodeObj.add(new NodePair(name, val));
    }

    public void addPair(String name, double val)
    {
        // The number is stored as Double.toString text, so addPair("age", 23) renders as 23.0.
        mNodeObj.add(new NodePair(name, val));
    }

    public void addPair(String name, boolean val)
    {
        mNodeObj.add(new NodePair(name, val));
    }

    public void addPair(String name)
    {
        mNodeObj.add(new NodePair(name));
    }

    public void addPair(String name, NodeArray ns)
    {
        mNodeObj.add(new NodePair(name, ns));
    }

    public void addPair(String name, JsonObj jo)
    {
        // The pair holds jo's own root node, so later changes made through jo show in this pair as
        // well.
        mNodeObj.add(new NodePair(name, jo));
    }


    // =========================================================================

    public static void main(String[] args)
    {
        JsonObj jsonObj;
// static main() to test this class...
//
        String str = ""
                + "{"
                + "\"name\" : \"Mike\","
                + "\"age\"  : 23,"
                + "\"hobbies\" : [ \"fishing\", "
                +               "\"rugby\", "
                +               "{ \"cooking\" : [ \"fish\", \"potatoes\"], "
                +                 "\"baking\" : \"marble cake\"},  "
                +               "\"computer games\" ]"
                + "}";
        try
        {
            jsonObj = new JsonObj(str);

            System.out.println(jsonObj.getAsString());
        }
        catch (BradeVel.ParseErrorEx ex)
        {
            System.out.println(ex.getErrMsg());
        }

        // create JsonObj ==========================================================================

        JsonObj jo1 = new JsonObj();
        JsonObj jo2 = new JsonObj();

        NodeArray n4 = new NodeArray();
                  n4.add(new NodeString("fish"));
                  n4.add(new NodeString("potatoes"));

        jo2.addPair("cooking", n4);
        jo2.addPair("baking", "marble cake");

        NodeArray n1 = new NodeArray();
                  n1.add(new NodeString("fishing"));
                  n1.add(new NodeString("rugby"));
                  n1.add(jo2.getNodeObj());
                  n1.add(new NodeString("computer games"));

        jo1.addPair("name", "Mike");
        jo1.addPair("age", 23);
        jo1.addPair("hobbies", n1);

        System.out.println(jo1.getAsString());

// to simplify next step, JsonParser should return JsonObj, now it returns NodeObj

        NodeObj no = (NodeObj) ((NodeArray) jo1.getValue("hobbies")).get(2);
        JsonObj jo3 = new JsonObj();
        // jo3 now wraps the very node stored in jo1's hobbies array, which is jo2's root, so
        // adding decorating changes jo1 and jo2 too.
        jo3.setNodeObj(no);
        jo3.addPair("decorating", "tables");
        System.out.println(jo3.getAsString());

    }

}
