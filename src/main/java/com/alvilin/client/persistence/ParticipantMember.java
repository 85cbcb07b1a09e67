/*
 * Models a participant entry as a type, user or group, plus a name, with factory methods,
 * named-property access, XML export and overlay, and cloning. Setters record the old value and
 * fire a property change for type or name, so the user and group factories and clone all raise
 * those events. Overlay assigns the fields directly and raises none. Export writes the type as its
 * enum name, which overlay parses back with valueOf, so the two round-trip.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.TWModelObjectImpl;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.util.Collection;

import org.jdom.Element;

/**
 * Defines a group or user who is a participant.
 *
 */
public class ParticipantMember extends TWModelObjectImpl implements Serializable, Cloneable {

    /**
     * Type enumeration.
     *
     */
    public static enum Type { User, Group }

    // PROPERTIES

    public static final String PROPERTY_TYPE = "type";

    public static final String PROPERTY_NAME = "name";

    private ParticipantMember.Type type;

    private String name;

    /**
     * Builds a member of type User and fires two change events, type first and then name, because
     * both go through the setters.
     */
    public static ParticipantMember user(String name) {
        ParticipantMember participantMember = new ParticipantMember();
        participantMember.setType(ParticipantMember.Type.User);
        participantMember.setName(name);
        return participantMember;
    }

    public static ParticipantMember group(String name) {
        ParticipantMember participantMember = new ParticipantMember();
        participantMember.setType(ParticipantMember.Type.Group);
        participantMember.setName(name);
        return participantMember;
    }

    /**
     * Appends the type and name keys after whatever names the superclass reports.
     */
    public Collection<String> getPropertyNames() {
        Collection<String> names = super.getPropertyNames();
        names.add(PROPERTY_TYPE);
        names.add(PROPERTY_NAME);
        return names;
    }
    
    /**
     * Answers type and name here and passes any other key to the superclass.
     */
    public Object getPropertyValue(String propertyName) {
        if (PROPERTY_TYPE.equals(propertyName)) {
            return type;
        } else if (PROPERTY_NAME.equals(propertyName)) {
            return name;
        }
        return super.getPropertyValue(propertyName);
    }

    public ParticipantMember.Type getType()
    {
        return type;
    }

    public void setType(ParticipantMember.Type value)
    {
        ParticipantMember.Type preChange = this.type;
        this.type = value;
        firePropertyChange(PROPERTY_TYPE, preChange, this.type);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        String preChange = this.name;
        this.name = value;
        firePropertyChange(PROPERTY_NAME, preChange, this.name);
    }

    public void export(ExportImportContext context, Element element) throws ExportImportException {
        
        // A null type is exported as a null value; otherwise the enum name, such as Group, is
        // written.
        element.addContent(ExportImportUtil.exportToElement("type", this.type != null ? this.type.toString() : null)); //$NON-NLS-1$
        
        element.addContent(ExportImportUtil.exportToElement("name", this.name)); //$NON-NLS-1$
        
    }

    public void overlay(ExportImportContext context, Element element) throws ExportImportException {

        // Enum.valueOf needs the text to match a constant name exactly, User or Group; any other
        // text makes it throw IllegalArgumentException.
        this.type = ParticipantMember.Type.valueOf(ExportImportUtil.getString(element, "type")); //$NON-NLS-1$
        
        this.name = ExportImportUtil.getString(element, "name"); //$NON-NLS-1$
        
    }

    public String toString() {
        // For example, a group named Managers prints as Group:Managers, and a member with no type
        // prints with null before the colon.
        return this.getType() + ":" + this.getName(); //$NON-NLS-1$
    }

    /**
     * Overridden for a better clone routine.
     */
    public ParticipantMember clone() throws CloneNotSupportedException {
        // Type and name are set again through the setters, so the clone fires change events for
        // both.
        ParticipantMember rval = (ParticipantMember)super.clone();
        rval.setType(this.getType());
        rval.setName(this.getName());
        return rval;
    }


}
