package ss900;

import java.util.HashSet;
import java.util.logging.Logger;

import org.dsa.iot.dslink.DSLink;
import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.Value;

/**
 * The Class WSNTree is a general wrapper class for various nodes.
 */
public class WSNTree {

	private final static Logger LOG = Logger.getLogger(WSNTree.class.getName());
	
	private final Node root;
		
	private Node model_node;
	private String model_node_name;
	private String model_attr_name;
	
	private Node holding_node;
	private String holding_node_name;
	private final Integer holding_node_serial;
	
	/**
	 * Instantiates a new WSN tree.
	 *
	 * @param link           the link
	 * @param model_node_name the model node name
	 * @param holding_node_name    the holding node name.
	 * @param model_attr_name the model attribute name
	 */
	public WSNTree(DSLink link, String model_node_name , String holding_node_name , String model_attr_name) {
		root = link.getNodeManager().getSuperRoot();
		// The holding node always uses serial 0, so it appears as child "0" of the model node.
		this.holding_node_serial = 0x0000;
		
		initFields(model_node_name, holding_node_name , model_attr_name);
		
	}
	
	private void initFields(String model_node_name, String holding_node_name , String model_attr_name)
	{
		this.model_node_name = model_node_name;
		this.holding_node_name= holding_node_name;
		this.model_attr_name = model_attr_name;
		
	}
	
	private void wipeModelNodeAndHoldingNode()
	{
		if(holding_node != null)
		{
			holding_node.delete();
			holding_node = null;
		}
		
		if(model_node != null)
		{
			model_node.delete();
			model_node = null;
		}
	}
	
	/**
	 * Make model node. Will auto-allocate a holding node.
	 */
	public void makeModelNode() {
		makeModelNode(true);
	}
	
	/**
	 * Make model node
	 * 
	 * @param with_holding_node
	 */
	public Node makeModelNode(Boolean with_holding_node) {
		
		if( (root != null ) && (model_node_name != null) && (holding_node_name != null) && (model_attr_name != null) && (with_holding_node != null))
		{
			// This deletes only the nodes this instance created earlier. A same-named child made
			// elsewhere still triggers the AssertionError below.
			wipeModelNodeAndHoldingNode();
			
			if(root.getChild(model_node_name) == null )
			{
				model_node = root.createChild(model_node_name).setSerializable(true).build();
				if(with_holding_node)
				{
					// add root instance node
					holding_node = makeInstanceNode(String.valueOf(holding_node_serial), holding_node_name );
					// The holding node must be the only child whose name is an ID. Any other
					// non-action child means the tree was not freshly built.
					HashSet<Integer> ids = NodeUtils.getListOfIDsFromNode(model_node);
					if(ids.size() == 1)
					{
						return model_node; 
					}
					else				// should be one now.
					{
						throw new AssertionError("should be one node now");
					}
				}
				else
				{
					return model_node;
				}
			}
			else
			{
				throw new AssertionError(String.format("model node \"%s\" already exists", model_node_name));
			}
		}
		else
		{
			throw new NullPointerException("one of the parameters is null");
		}
	}
	
	
	/**
	 * Make instance node.
	 *
	 * @param serial
	 * @param instance_node_name
	 */
	public Node makeInstanceNode(String serial, String instance_node_name )
	{
		
		// makeModelNode must have run first. The serial must be unused, and no sibling may already
		// hold instance_node_name under model_attr_name. Because isDuplicateAttrib needs that
		// attribute on every child, children should be created through this method.
		if( (model_node != null ) && (model_attr_name != null) && (serial != null) && (instance_node_name != null))
		{
			if(model_node.getChild(serial) == null )
			{
				
				if(!NodeUtils.isDuplicateAttrib(model_attr_name, instance_node_name, model_node))		// if exists is false
				{
					Node instance_node = model_node.createChild(serial).setDisplayName(instance_node_name).setSerializable(true).build();
					instance_node.setConfig(model_attr_name, new Value(instance_node_name));
					return instance_node;
				}
				else
				{
					throw new AssertionError(String.format("attrib \"%s=%s\" already exists on another node",model_attr_name, instance_node_name));
				}
			}
			else
			{
				throw new AssertionError(String.format("instance node \"%s\" already exists", instance_node_name));
			}
		}
		else
		{
			throw new NullPointerException("one of the parameters is null");
		}
			
	}
	
	/**
	 * cleanup deletes all child nodes attached to the model node somewhat heavy handed.
	 */
	public void cleanup()
	{
		// This rebuilds the model node with a fresh holding node 0. All other instance nodes are
		// lost.
		wipeModelNodeAndHoldingNode();
		model_node = makeModelNode(true);
	}
	
	public void removeInstanceNode( String serial)
	{
		// An unknown serial throws AssertionError rather than being ignored.
		if( (model_node != null) && (serial != null))
		{
			Node instance_node = model_node.getChild(serial);
			if(instance_node != null)
			{
				instance_node.delete();
			}
			else
			{
				throw new AssertionError(String.format("instance node serial:\"%s\" missing", serial));
			}
		}
		else
		{
			throw new NullPointerException("one of the parameters is null");
		}
	}
	
	
	/**
	 * Gets the model node.
	 *
	 * @return
	 */
	public Node getModel_node() {
		return model_node;
	}

	/**
	 * Gets the root.
	 *
	 * @return
	 */
	public Node getRoot() {
		return root;
	}

	/**
	 * Gets the model node name.
	 *
	 * @return
	 */
	public String getModel_node_name() {
		return model_node_name;
	}

	/**
	 * Gets the model attr name.
	 *
	 * @return
	 */
	public String getModel_attr_name() {
		return model_attr_name;
	}

	/**
	 * Gets the holding node.
	 *
	 * @return
	 */
	public Node getHolding_node() {
		return holding_node;
	}

	/**
	 * Gets the holding node name.
	 *
	 * @return
	 */
	public String getHolding_node_name() {
		return holding_node_name;
	}

	/**
	 * Gets the holding node serial.
	 *
	 * @return
	 */
	public Integer getHolding_node_serial() {
		return holding_node_serial;
	}
}
