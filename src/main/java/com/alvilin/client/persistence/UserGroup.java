package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.UserGroupAutoGen;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.routing.Address;
import com.alvilin.core.routing.Addressable;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

public class UserGroup extends UserGroupAutoGen implements Addressable
{
	/**
	 * Group type codes stored in groupType; UserGroupType maps them to enum values.
	 */
	public static final int GROUP_TYPE_SECURITY = 0;
	public static final int GROUP_TYPE_PARTICIPANT = 1;
	public static final int GROUP_TYPE_TEMPORARY = 2;
	public static final int GROUP_TYPE_INTERNAL = 3;
	public static final int GROUP_TYPE_DYNAMIC = 4;	
	

  public enum UserGroupType
      {
        SECURITY(GROUP_TYPE_SECURITY, "security"),
        PARTICIPANT(GROUP_TYPE_PARTICIPANT, "participant"),
        TEMPORARY(GROUP_TYPE_TEMPORARY, "temporary"),
        INTERNAL(GROUP_TYPE_INTERNAL, "internal"),
        DYNAMIC(GROUP_TYPE_DYNAMIC, "dynamic")
      ;
  
    private Integer dbValue;
    private String name;
    
    UserGroupType(Integer type, String name)
    {
      this.name = name;
      this.dbValue = type;
    }
    
    public Integer getDBValue()
    {
      return dbValue;
    }
    
    public String getName()
    {
      return name;
    }
    
    private static final Map<Integer, UserGroupType> typesByDBValue = new HashMap<Integer, UserGroupType>();
    static
    {
      for (UserGroupType type : values())
      {
        typesByDBValue.put(type.getDBValue(), type);
      }
    }
    
    /**
     * Returns null for an unknown or null code.
     */
    public static UserGroupType fromDBValue(Integer dbValue) {
      return typesByDBValue.get(dbValue);
    }
  }

	public UserGroup()
	{
	}

	public String getName()
	{
		return getGroupName();
	}

	/**
	 * Keeps the base name and groupName in step; getName reads groupName.
	 */
	public void setName(String name)
	{
		super.setName(name);
		setGroupName(name);
	}

	public void toXML(Element elem) {
		Element userGroupElem = new Element("userGroup");
		userGroupElem.addContent(newElement("name", getName()));
		userGroupElem.addContent(newElement("description", getDescription()));
		// Fails if the group has no groupId.
		userGroupElem.addContent(newElement("groupId", ID.getBigDecimal(getGroupId()).intValue()));
		elem.addContent(userGroupElem);
	}

	private Element newElement(String name, String content) {
		Element e = new Element(name);
		if (content != null) {
			e.addContent(content);
		}
		return e;
	}

	private Element newElement(String name, Timestamp content) {
		Element e = new Element(name);
		if (content != null) {
			e.addContent(content.toString());
		}
		return e;
	}

	private Element newElement(String name, int content) {
		Element e = new Element(name);
		e.addContent(Integer.toString(content));
		return e;
	}

	private Element newElement(String name, boolean content) {
		Element e = new Element(name);
		if (content) {
			e.addContent("true");
		} else {
			e.addContent("false");
		}
		return e;
	}

	public Address getSendToAddress() {
		// addresses this group by its name
		return Address.toGroup(getName());
	}

  /**
   * Return the type of the user group as an enum value. 
   * 
   * @return UserGroupType specifies the type of this user group. 
   */
  public UserGroupType getUserGroupType()
  {
    return UserGroupType.fromDBValue(getGroupType());
  }
  
  
  private final static String GET_CONTEXT_GROUP_NAME_TIP_SUFFIX = "_T_";
  private final static String GET_CONTEXT_GROUP_NAME_SNAPSHOT_SUFFIX = "_S_";
  
  /**
   * Dynamically generate the participant group name based on participant name and versioned context. 
   * 
   * @param rootVersioningContext specifies the root context. 
   * @param participant specifies the participant. 
   * @param isTipSnapshot flag indicates wether it is for tip snapshot or not. 
   * @return the participant name, shortened to fit, followed by the encoded participant and snapshot ids.
   */
	public static String encodeGroupName(VersioningContext rootVersioningContext, Participant participant, boolean isTipSnapshot)
	{
		// The validator's length limit caps the whole name, so only the participant name is cut to
		// make the suffix fit.
		StringPropertyValidator validator = (StringPropertyValidator)new UserGroup().getPropertyValidator("groupName");
		StringBuilder groupSuffix = new StringBuilder();
		VersioningContext rootContext;
		
		if (isTipSnapshot)
		{
			rootContext = VersioningContext.toSnapshot(rootVersioningContext);
			groupSuffix.append(GET_CONTEXT_GROUP_NAME_TIP_SUFFIX);
		}
		else
		{
			  rootContext = rootVersioningContext;
		    groupSuffix.append(GET_CONTEXT_GROUP_NAME_SNAPSHOT_SUFFIX);
		}

		// Layout: name + "_T_" or "_S_" + participant UUID + "." + snapshot UUID; the parsers
		// below depend on this order.
		groupSuffix.append(ID.getUUID(participant.getId())).append(".").append(ID.getUUID(rootContext.getSnapshotId()));
		int max = validator.getLength() - groupSuffix.length();
		String groupPrefix = participant.getName();
		// If the suffix alone is longer than the limit, max is negative and substring throws.
		if (groupPrefix.length() > max) {
			groupPrefix = groupPrefix.substring(0, max);
		}
		
		return (groupPrefix + groupSuffix);
	}

  public static VersioningContext getRootContextFromGroupName(String groupName)
	{
	  boolean isTip = false;
		// A snapshot marker is looked for first; only if none exists is the name checked for a tip
		// marker.
		int sPos = groupName.lastIndexOf(GET_CONTEXT_GROUP_NAME_SNAPSHOT_SUFFIX);
		if (sPos == -1) {
		  sPos = groupName.lastIndexOf(GET_CONTEXT_GROUP_NAME_TIP_SUFFIX);
		  isTip = sPos != -1;
		}
		int dPos = groupName.lastIndexOf(".");
		int len  = groupName.length();
		// The fixed offsets take each UUID to be 36 characters: the '.' is 37 from the end and the
		// marker 76 (36 + 1 + 36 + 3).
		if (sPos < 0 
		 || dPos < 0 
		 || sPos != len - 76
		 || dPos != len - 37) {
			return null;
		}
		String snapshotId = groupName.substring(dPos+1); // dPos+1 to skip the '.';
		return VersioningContext.forRuntime(ID.get(POType.Snapshot, snapshotId), isTip);
	}
	
  /**
   * The participant name a group name made by encodeGroupName starts with (the name without its
   * encoded participant and snapshot suffix); any other group name is returned as it is.
   */
  public static String extractDisplayNameFromGroupName(String groupName)
  {
    if (groupName == null || getRootContextFromGroupName(groupName) == null)
      return groupName;
    return groupName.substring(0, groupName.length() - 76);
  }

	  /**
	   * Indicates whether the group name is a tip snapshot one or not.
	   * 
	   * @param groupName givne the groupName.
	   * @return result to be true if the group name indicates it is a tip snapshot one. 
	   *         otherwise the result is false. 
	   */
  public static boolean isTipContextFromGroupName(String groupName)
  {
    boolean isTip = false;
    // True for any name containing "_T_", whether or not it was built by encodeGroupName.
    isTip = (groupName.lastIndexOf(GET_CONTEXT_GROUP_NAME_TIP_SUFFIX) >= 0) ? true: false;
    return isTip;
  }
  
	public static ID<POType.Participant> getParticipantIdFromGroupName(String groupName)
	{
		int sPos = groupName.lastIndexOf(GET_CONTEXT_GROUP_NAME_SNAPSHOT_SUFFIX);
		if (sPos == -1) {
	    sPos = groupName.lastIndexOf(GET_CONTEXT_GROUP_NAME_TIP_SUFFIX);
    }
		int dPos = groupName.lastIndexOf(".");
		int len  = groupName.length();
		if (sPos < 0 
		 || dPos < 0 
		 || sPos != len - 76
		 || dPos != len - 37) {
			return null;
		}
		// The participant id lies between the 3-character marker and the '.'.
		String participantId    = groupName.substring(sPos+3, dPos); // sPos+3 skips the suffix marker, dPos excludes the '.'.
		return ID.get(POType.Participant, participantId);
	}

}
