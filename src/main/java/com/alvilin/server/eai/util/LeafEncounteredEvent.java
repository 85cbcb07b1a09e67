package com.alvilin.server.eai.util;

import java.util.EventObject;

import org.jdom.Element;

/**
 * Event that is sent when a leaf node is encountered.
 */
public class LeafEncounteredEvent extends EventObject {

	private Element _leaf;
		
	public LeafEncounteredEvent(Object source, Element leaf){
		super(source);
		_leaf = leaf;
	}

	public Element getLeaf(){
		return _leaf;
	}

	/**
	 * Protected, so only subclasses and this package can replace the leaf after construction.
	 */
	protected void setLeaf(Element newLeaf){
		this._leaf = newLeaf;
	}

}
