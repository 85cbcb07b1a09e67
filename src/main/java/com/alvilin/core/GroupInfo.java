/*
 * Collects the members of a group in three hash sets: users as id and name pairs, user groups, and
 * email addresses. Callers add members with addUser, addGroup and addEmailInfo and read them back
 * through counts and live iterators. toXML writes all three sets under one groupInfo element.
 * Because the sets are hashed, duplicates collapse and iteration order is not insertion order.
 */
package com.alvilin.core;

import com.gartaro.langutil.EqualityUtils;
import com.alvilin.client.persistence.UserGroup;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jdom.Element;

public class GroupInfo implements Serializable
{
    private static final long serialVersionUID = 2284105857884550136L;

    public Iterator<UserInfo> getUserIterator()
    {
        return _userIds.iterator();
    }

    public int getNumberOfUsers()
    {
        return _userIds.size();
    }

    /**
     * The array is sized from the set up front and filled in the set's iteration order, so ids do
     * not come back in the order they were added.
     */
    public BigDecimal[] getUserIdArray()
    {
        BigDecimal[] users = new BigDecimal[_userIds.size()];
        int i = 0;
        for (Iterator<UserInfo> it = getUserIterator(); it.hasNext();)
        {
            UserInfo userInfo = it.next();
            users[i++] = userInfo.getUserId();
        }
        return users;
    }

    /**
     * A second call with the same id but another name is ignored, since UserInfo equality uses
     * only the id: addUser("a", 1) then addUser("b", 1) keeps one entry named "a".
     */
    public void addUser(String userName, BigDecimal userId)
    {
        _userIds.add(new UserInfo(userName, userId));
    }

    public Iterator<UserGroup> getGroupIterator()
    {
        return _groupIds.iterator();
    }

    public int getNumberOfGroups()
    {
        return _groupIds.size();
    }

    public void addGroup(UserGroup ug)
    {
        _groupIds.add(ug);
    }

    public void addEmailInfo(String email)
    {
        _emailIds.add(new GroupInfo.EmailInfo(email));
    }

    /**
     * Works by building a probe EmailInfo, which matches because EmailInfo hashes and compares by
     * the email string alone.
     */
    public boolean containsEmailInfo(String email)
    {
        return _emailIds.contains(new GroupInfo.EmailInfo(email));
    }

    public Iterator<EmailInfo> getEmailIterator()
    {
        return _emailIds.iterator();
    }

    public int getNumberOfEmails()
    {
        return _emailIds.size();
    }

    @Override
    public String toString()
    {
        return "[users: " + _userIds + "][groups: " + _groupIds + "][emails: " + _emailIds + "]";
    }

    /**
     * Leaves the element empty when content is null, so a user with no name still yields an empty
     * userName element.
     */
    private static Element newElement(String name, String content)
    {
        Element e = new Element(name);
        if (content != null)
        {
            e.addContent(content);
        }
        return e;
    }

    /**
     * Appends one new groupInfo child to elem holding groups first, then users, then emails;
     * within each kind the order follows its hash set.
     */
    public void toXML(Element elem)
    {
        Element groupInfoElem = new Element("groupInfo");
        for (Iterator<UserGroup> it = getGroupIterator(); it.hasNext();)
        {
            UserGroup group = it.next();
            group.toXML(groupInfoElem);
        }

        for (Iterator<UserInfo> it = getUserIterator(); it.hasNext();)
        {
            it.next().toXML(groupInfoElem);
        }
        for (Iterator<EmailInfo> it = getEmailIterator(); it.hasNext();)
        {
            it.next().toXML(groupInfoElem);
        }
        elem.addContent(groupInfoElem);
    }

    private Set<UserInfo> _userIds = new HashSet<UserInfo>(); // BigDecimal's and UserName
    private Set<UserGroup> _groupIds = new HashSet<UserGroup>();
    private Set<EmailInfo> _emailIds = new HashSet<EmailInfo>();

    /**
     * Class which stores userName and userId
     * 
     */
    public static class UserInfo implements Comparator, Serializable
    {
        private String userName = null;
        private BigDecimal userId = null;

        /**
         * Private, so in this code instances come only from addUser.
         */
        private UserInfo(String userName, BigDecimal userId)
        {
            this.userName = userName;
            this.userId = userId;
        }

        public String getUserName()
        {
            return userName;
        }

        public BigDecimal getUserId()
        {
            return userId;
        }

        /**
         * Orders by userId alone, matching equals and hashCode.
         */
        public int compare(Object o1, Object o2)
        {
            BigDecimal b1 = ((UserInfo)o1).userId;
            BigDecimal b2 = ((UserInfo)o2).userId;
            return b1.compareTo(b2);
        }

        @Override
        public int hashCode()
        {
            return userId.hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            return obj instanceof UserInfo &&
                EqualityUtils.objectsEqual(userId, ((UserInfo)obj).userId);
        }

        public void toXML(Element elem)
        {
            Element userInfoElem = new Element("userInfo");
            userInfoElem.addContent(newElement("userName", userName));
            // userId must be non-null here, as toString is called on it.
            userInfoElem.addContent(newElement("userId", userId.toString()));
            elem.addContent(userInfoElem);
        }
    }

    /**
     * Class which stores email
     * 
     */
    public static class EmailInfo implements Comparator, Serializable
    {
        private String email = null;

        private EmailInfo(String email)
        {
            this.email = email;
        }

        public String getEmail()
        {
            return email;
        }

        /**
         * Compares ignoring case, while equals and hashCode use the exact string, so two addresses
         * differing only in case are separate set entries yet compare as 0.
         */
        public int compare(Object o1, Object o2)
        {
            String b1 = ((EmailInfo)o1).email;
            String b2 = ((EmailInfo)o2).email;
            return b1.compareToIgnoreCase(b2);
        }

        @Override
        public int hashCode()
        {
            return email != null ? email.hashCode() : 0;
        }

        @Override
        public boolean equals(Object obj)
        {
            return obj instanceof EmailInfo &&
                EqualityUtils.objectsEqual(email, ((EmailInfo)obj).email);
        }

        public void toXML(Element elem)
        {
            Element emailInfoElem = new Element("emailInfo");
            emailInfoElem.addContent(newElement("email", email));
            elem.addContent(emailInfoElem);
        }
    }
}
