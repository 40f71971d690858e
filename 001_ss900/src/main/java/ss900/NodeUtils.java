package ss900;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.Value;

/**
 * Helper methods for working with the IDs and attributes of DSLink nodes.
 */
public class NodeUtils {

    /**
     * Hello.
     */
    public static String hello(String str)
    {
        // Null and empty strings are both rejected with NullPointerException.
        if ((str != null) && (str.length() > 0)) {
            return str;
        }
        throw new NullPointerException("gimme a string longer than nuthin!");
    }

    /**
     * Get the next lowest unclaimed match in range min,max (non-descending order).
     * Details:
     * starting from min, iterate to max till find first value not in list.
     * if list is null throw exception.
     * if list is empty simply return min.
     * if list contains every value between min and max then return -1 a nonfatal error.
     *
     * @param min
     * @param max
     * @param list
     * @return
     * @throws NullPointerException
     */
    public static Integer getNextSlot(Integer min, Integer max, HashSet<Integer> list) throws NullPointerException {

        // This returns the lowest value in [min,max] that is not in the list. Example: min 1, max
        // 5, list {1,2,4} gives 3, and list {1,2,3,4,5} gives -1. Values in the list outside the
        // range are ignored. If min > max, the result is -1.
        if(list != null)
        {

            if(!list.isEmpty())
            {
                Integer iNum = null;

                for(int i = min; i <= max; i++)
                {
                    if(!list.contains(i))
                    {
                        iNum = i;
                        break;
                    }
                }

                if(iNum == null)
                {
                    int i = -1;
                    return i;
                }
                else
                {
                    return iNum;
                }
            }
            else
            {
                // An empty list returns min without checking it against max.
                return min;
            }
        }
        else
        {
            throw new NullPointerException("supplied list is null");
        }
    }

    /**
     * Get the next id from a node.
     *
     * @param min
     * @param max
     * @param node
     * @return
     * @throws NullPointerException the null pointer exception
     */
    public static Integer getNextIDFromNode(Integer min, Integer max, Node node) throws NullPointerException {

        if(node != null)
        {
            HashSet<Integer> ids = getListOfIDsFromNode(node);

            Integer unique_id = NodeUtils.getNextSlot(min, max, ids);

            return unique_id;
        }
        else
        {
            throw new NullPointerException("supplied node is null");
        }
    }

    /**
     * Get the list of IDs from a node.
     *
     * @param node
     * @return
     * @throws NullPointerException the null pointer exception
     */
    public static HashSet<Integer> getListOfIDsFromNode(Node node) throws NullPointerException {

        // Every non-action child name must parse as an int, otherwise this throws
        // NumberFormatException. The result is never null; a node without children gives an empty
        // set.
        if(node != null)
        {

            HashSet<Integer>IDs = new HashSet<Integer>();

            Map<String,Node> children = node.getChildren();
            if(children != null)
            {
                Set<Entry<String, Node>> s =  children.entrySet();
                Iterator<Entry<String, Node>> i = s.iterator();
                while(i.hasNext()){
                    Entry<String, Node> e = i.next();

                    Node child_node = e.getValue();
                    if(child_node.getAction() == null)			// skip action nodes
                    {
                        IDs.add(Integer.parseInt(child_node.getName()));
                    }
                }
            }
            return IDs;
        }
        else
        {
            throw new NullPointerException("supplied node is null");
        }
    }

    /**
     * Except: Get the list of IDs from a node except for the specified reserved ID.
     *
     * @param node
     * @param reserved_id
     * @return
     * @throws NullPointerException the null pointer exception
     */
    public static HashSet<Integer> getListOfIDsFromNodeExcept(Node node, Integer reserved_id) {

        // The reserved ID must be among the children. Example: children 0, 1, 2 with reserved 0
        // give {1,2}. A missing reserved ID or no children at all throws AssertionError.
        HashSet<Integer> ids = getListOfIDsFromNode(node);
        if(ids != null)
        {
            if(!ids.isEmpty())
            {
                if(ids.remove(reserved_id))
                {
                    return ids;
                }
                else
                {
                    throw new AssertionError(String.format("Expected reserved ID: %d missing from list." , reserved_id));
                }
            }
            else
            {
                throw new AssertionError("getListOfIDsFromNode is empty");
            }
        }
        else
        {
            throw new NullPointerException("getListOfIDsFromNode is null");
        }
    }


    /**
     * Generate a list of integers.  inclusive.
     * Assertions:
     * positive integers only.
     * min < max required.
     *
     * @param min
     * @param max
     * @return
     * @throws AssertionError the assertion error
     */
    public static HashSet<Integer> genListOfIntegers(Integer min, Integer max) throws AssertionError {

        // The range must satisfy min > 0 and max > min, so min == max is rejected even though it
        // would give one value. Example: 1 and 3 give {1,2,3}.
        Integer n  = max - min;

        if( (n > 0 ) && ( min > 0) && (max > 0)  )
        {
            // max - min is only the initial capacity; the set still grows to hold all max - min +
            // 1 values.
            HashSet<Integer> theList = new HashSet<Integer>(max - min);

            for(int i = min; i <= max; i++)
            {
                theList.add(i);
            }

            return theList;
        }
        else
        {
            throw new AssertionError(String.format("min: %d, max: %d is an invalid range. max-min > 0 required. min and max must be positive Integers" , min,max));
        }
    }

    /**
     * Checks for dup attrib. Each child node may have a special attrib whose value is unique. i.e. GatewayID=<GatewayID>
     * @param attribName
     * @param attribValue
     * @param node
     * @return
     * @throws AssertionError the assertion error
     */
    public static boolean isDuplicateAttrib(String attribName, String attribValue, Node node) {

        // Every child must carry attribName, otherwise this throws UnsupportedOperationException.
        // Two children already sharing a value throw AssertionError whatever attribValue is.
        // Values are compared through Value.toString(). A node without children returns false.
        HashSet<String> attribs = new HashSet<String>();
        Map<String,Node> kids = node.getChildren();

        if(kids != null)		// if we have kids...
        {
            Set<Entry<String, Node>> s =  kids.entrySet();
            Iterator<Entry<String, Node>> i = s.iterator();
            while(i.hasNext()){
                Entry<String, Node> e = i.next();
                Node kid = e.getValue();
                Value config = kid.getConfig(attribName);
                if(config == null)
                {
                    String errString = String.format("attrib: \"%s\" missing on node %s(%s)", attribName , kid.getPath() , kid.getDisplayName() );
                    throw new UnsupportedOperationException(errString);
                }

                String running = config.toString();
                if(!attribs.add(running)) // add returns false if the value was already present.
                {
                    String errString = String.format("duplicate (%s=%s) found on the node unexpectedly, aborting", attribName , attribValue );
                    throw new AssertionError(errString);
                }
            }
            return attribs.contains(attribValue);
        }
        return false;
    }
    
    
    
    /**
     * The config is written only when the stored value differs or cannot be read as a number. A
     * failure in getNumber() counts as changed.
     */
    public static void updateConfigInteger( Node node, String configItem , int new_value)
    {
    	Value cfg = node.getConfig(configItem);
    	
   	 
    	boolean changed = true;
    	
    	
    	try
    	{
    		if(cfg != null && cfg.getNumber()!= null && cfg.getNumber().intValue() == new_value)
    		{
    			changed = false;
    		}
    	}
    	catch(Exception ex)
    	{
    		
    	}
    	
    	if(changed)
    	{
    		if(cfg !=null) // then update.
    			node.removeConfig(configItem);

    		node.setConfig(configItem, new Value(Integer.valueOf(new_value)));
    	}
    }
}
