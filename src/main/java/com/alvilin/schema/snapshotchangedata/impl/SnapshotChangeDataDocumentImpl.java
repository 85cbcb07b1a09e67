/*
 * Implements the document interfaces on top of the XMLBeans store. Each accessor takes the
 * object's monitor, checks that the object is still attached, and then reads or edits child
 * elements in the underlying store by qualified name. The outer class manages the single root
 * element, and the nested class manages three repeating children with the same set of operations,
 * each keyed by its own QName. Positional indexes count only elements of one name, so changed-item
 * index 0 is the first changed-item even when added-items come before it. The List views hold
 * nothing of their own and forward every call to these accessors, so they always show the current
 * store.
 */
package com.alvilin.schema.snapshotchangedata.impl;

import com.alvilin.schema.snapshotchangedata.AddedItem;
import com.alvilin.schema.snapshotchangedata.ChangedItem;
import com.alvilin.schema.snapshotchangedata.DeletedItem;
import com.alvilin.schema.snapshotchangedata.SnapshotChangeDataDocument;

import java.util.AbstractList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class SnapshotChangeDataDocumentImpl extends XmlComplexContentImpl implements SnapshotChangeDataDocument
{
    public SnapshotChangeDataDocumentImpl(SchemaType sType)
    {
        // The schema type is handed to the base class, which keeps it as this instance's type.
        super(sType);
    }

    /**
     * The store matches on both the namespace URI and the local name, so a root element with the
     * same local name in another namespace is not found.
     */
    private static final QName SNAPSHOTCHANGEDATA$0 = new QName("http://alvilin.com/schema/snapshotchangedata", "snapshot-change-data");

    public SnapshotChangeData getSnapshotChangeData()
    {
        // The monitor stays held across the lookup and the return, so another thread cannot change
        // the children between the two steps.
        synchronized (monitor())
        {
            // Fails fast if this object has been detached from its document, before the store is
            // touched.
            check_orphaned();
            SnapshotChangeData target = null;
            // Index 0 asks for the first element with this name; the store returns null when there
            // is none.
            target = (SnapshotChangeData) get_store().find_element_user(SNAPSHOTCHANGEDATA$0, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }

    public void setSnapshotChangeData(SnapshotChangeData snapshotChangeData)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SnapshotChangeData target = null;
            // Find-or-create: repeated calls overwrite the one root element instead of adding
            // more.
            target = (SnapshotChangeData) get_store().find_element_user(SNAPSHOTCHANGEDATA$0, 0);
            if (target == null)
            {
                target = (SnapshotChangeData) get_store().add_element_user(SNAPSHOTCHANGEDATA$0);
            }
            // target keeps its place in this tree and takes on the argument's content through set.
            target.set(snapshotChangeData);
        }
    }

    public SnapshotChangeData addNewSnapshotChangeData()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SnapshotChangeData target = null;
            // No check for an existing root is made here, unlike in setSnapshotChangeData.
            target = (SnapshotChangeData) get_store().add_element_user(SNAPSHOTCHANGEDATA$0);
            return target;
        }
    }

    /**
     * An XML snapshot-change-data(@http://alvilin.com/schema/snapshotchangedata).
     *
     * This is a complex type.
     */
    public static class SnapshotChangeDataImpl extends XmlComplexContentImpl implements SnapshotChangeData
    {
        public SnapshotChangeDataImpl(SchemaType sType)
        {
            // The schema type is handed to the base class, which keeps it as this element's type.
            super(sType);
        }

        /**
         * There is one name per repeating child. Each accessor group below uses exactly one of
         * them, so the three sequences never see each other's elements.
         */
        private static final QName ADDEDITEM$0 = new QName("http://alvilin.com/schema/snapshotchangedata", "added-item");
        private static final QName CHANGEDITEM$2 = new QName("http://alvilin.com/schema/snapshotchangedata", "changed-item");
        private static final QName DELETEDITEM$4 = new QName("http://alvilin.com/schema/snapshotchangedata", "deleted-item");

        public List<AddedItem> getAddedItemList()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // The local class captures this instance. Each operation calls an outer method
                // that takes the lock itself, so compound steps such as set (read the old value,
                // then write) are two separately locked calls, not one atomic step.
                final class AddedItemList extends AbstractList<AddedItem>
                {
                    public AddedItem get(int i)
                    {
                        return getAddedItemArray(i);
                    }

                    public AddedItem set(int i, AddedItem o)
                    {
                        AddedItem old = getAddedItemArray(i);
                        setAddedItemArray(i, o);
                        return old;
                    }

                    public void add(int i, AddedItem o)
                    {
                        // Creates an empty element at position i, shifting the later ones down,
                        // and then copies o's content into it.
                        insertNewAddedItem(i).set(o);
                    }

                    public AddedItem remove(int i)
                    {
                        // The old element is captured before removal so it can be returned, as
                        // List.remove requires.
                        AddedItem old = getAddedItemArray(i);
                        removeAddedItem(i);
                        return old;
                    }

                    public int size()
                    {
                        // Counts the store on every call, so the size always follows changes made
                        // through any accessor.
                        return sizeOfAddedItemArray();
                    }

                }

                // A new view is made on each call; it keeps no state of its own, so having several
                // views at once is harmless.
                return new AddedItemList();
            }
        }

        public AddedItem[] getAddedItemArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // find_all_element_users fills the list with every matching element in document
                // order; toArray then copies them into an array of exactly that size.
                java.util.List targetList = new java.util.ArrayList();
                get_store().find_all_element_users(ADDEDITEM$0, targetList);
                AddedItem[] result = new AddedItem[targetList.size()];
                targetList.toArray(result);
                return result;
            }
        }

        public AddedItem getAddedItemArray(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                AddedItem target = null;
                // The store returns null past the last match, and that is turned into an
                // exception. With two added items, i = 2 throws IndexOutOfBoundsException.
                target = (AddedItem) get_store().find_element_user(ADDEDITEM$0, i);
                if (target == null)
                {
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }

        public int sizeOfAddedItemArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Counts only added-item elements, whatever other children the element holds.
                return get_store().count_elements(ADDEDITEM$0);
            }
        }

        public void setAddedItemArray(AddedItem[] addedItemArray)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // arraySetterHelper makes the added-item elements match the array in order. With
                // three existing items and a one-element array, one added-item remains.
                arraySetterHelper(addedItemArray, ADDEDITEM$0);
            }
        }

        public void setAddedItemArray(int i, AddedItem addedItem)
        {
            synchronized (monitor())
            {
                check_orphaned();
                AddedItem target = null;
                // Unlike setSnapshotChangeData, this never creates a missing element; the index
                // must already exist.
                target = (AddedItem) get_store().find_element_user(ADDEDITEM$0, i);
                if (target == null)
                {
                    throw new IndexOutOfBoundsException();
                }
                target.set(addedItem);
            }
        }

        public AddedItem insertNewAddedItem(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                AddedItem target = null;
                // Position i counts only added-items, so inserting at 0 puts the new one before
                // the first added-item, not before other children.
                target = (AddedItem) get_store().insert_element_user(ADDEDITEM$0, i);
                return target;
            }
        }

        public AddedItem addNewAddedItem()
        {
            synchronized (monitor())
            {
                check_orphaned();
                AddedItem target = null;
                // The new element goes after the last added-item and starts empty until the caller
                // sets it.
                target = (AddedItem) get_store().add_element_user(ADDEDITEM$0);
                return target;
            }
        }

        public void removeAddedItem(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Later added-items move up one index after the removal.
                get_store().remove_element(ADDEDITEM$0, i);
            }
        }

        public List<ChangedItem> getChangedItemList()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Same forwarding view as AddedItemList, keyed to changed-item; each call takes
                // the lock separately.
                final class ChangedItemList extends AbstractList<ChangedItem>
                {
                    public ChangedItem get(int i)
                    {
                        return getChangedItemArray(i);
                    }

                    public ChangedItem set(int i, ChangedItem o)
                    {
                        ChangedItem old = getChangedItemArray(i);
                        setChangedItemArray(i, o);
                        return old;
                    }

                    public void add(int i, ChangedItem o)
                    {
                        insertNewChangedItem(i).set(o);
                    }

                    public ChangedItem remove(int i)
                    {
                        ChangedItem old = getChangedItemArray(i);
                        removeChangedItem(i);
                        return old;
                    }

                    public int size()
                    {
                        return sizeOfChangedItemArray();
                    }

                }

                return new ChangedItemList();
            }
        }

        public ChangedItem[] getChangedItemArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                java.util.List targetList = new java.util.ArrayList();
                // Collects only changed-item elements, in document order.
                get_store().find_all_element_users(CHANGEDITEM$2, targetList);
                ChangedItem[] result = new ChangedItem[targetList.size()];
                targetList.toArray(result);
                return result;
            }
        }

        public ChangedItem getChangedItemArray(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                ChangedItem target = null;
                // With no changed-item elements, any i, 0 included, throws
                // IndexOutOfBoundsException.
                target = (ChangedItem) get_store().find_element_user(CHANGEDITEM$2, i);
                if (target == null)
                {
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }

        public int sizeOfChangedItemArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                return get_store().count_elements(CHANGEDITEM$2);
            }
        }

        public void setChangedItemArray(ChangedItem[] changedItemArray)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Replaces the whole changed-item sequence; added-item and deleted-item elements
                // are untouched.
                arraySetterHelper(changedItemArray, CHANGEDITEM$2);
            }
        }

        public void setChangedItemArray(int i, ChangedItem changedItem)
        {
            synchronized (monitor())
            {
                check_orphaned();
                ChangedItem target = null;
                // Overwrites an existing changed-item in place and never appends one.
                target = (ChangedItem) get_store().find_element_user(CHANGEDITEM$2, i);
                if (target == null)
                {
                    throw new IndexOutOfBoundsException();
                }
                target.set(changedItem);
            }
        }

        public ChangedItem insertNewChangedItem(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                ChangedItem target = null;
                // Inserts at position i among changed-items only, shifting later ones down.
                target = (ChangedItem) get_store().insert_element_user(CHANGEDITEM$2, i);
                return target;
            }
        }

        public ChangedItem addNewChangedItem()
        {
            synchronized (monitor())
            {
                check_orphaned();
                ChangedItem target = null;
                target = (ChangedItem) get_store().add_element_user(CHANGEDITEM$2);
                return target;
            }
        }

        public void removeChangedItem(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Later changed-items move up one index after the removal.
                get_store().remove_element(CHANGEDITEM$2, i);
            }
        }

        public List<DeletedItem> getDeletedItemList()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Same forwarding view, keyed to deleted-item.
                final class DeletedItemList extends AbstractList<DeletedItem>
                {
                    public DeletedItem get(int i)
                    {
                        return getDeletedItemArray(i);
                    }

                    public DeletedItem set(int i, DeletedItem o)
                    {
                        DeletedItem old = getDeletedItemArray(i);
                        setDeletedItemArray(i, o);
                        return old;
                    }

                    public void add(int i, DeletedItem o)
                    {
                        insertNewDeletedItem(i).set(o);
                    }

                    public DeletedItem remove(int i)
                    {
                        DeletedItem old = getDeletedItemArray(i);
                        removeDeletedItem(i);
                        return old;
                    }

                    public int size()
                    {
                        return sizeOfDeletedItemArray();
                    }

                }

                return new DeletedItemList();
            }
        }

        public DeletedItem[] getDeletedItemArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                java.util.List targetList = new java.util.ArrayList();
                // Collects only deleted-item elements, in document order.
                get_store().find_all_element_users(DELETEDITEM$4, targetList);
                DeletedItem[] result = new DeletedItem[targetList.size()];
                targetList.toArray(result);
                return result;
            }
        }

        public DeletedItem getDeletedItemArray(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                DeletedItem target = null;
                // An index past the last deleted-item throws IndexOutOfBoundsException instead of
                // returning null.
                target = (DeletedItem) get_store().find_element_user(DELETEDITEM$4, i);
                if (target == null)
                {
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }

        public int sizeOfDeletedItemArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                return get_store().count_elements(DELETEDITEM$4);
            }
        }

        public void setDeletedItemArray(DeletedItem[] deletedItemArray)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Replaces the whole deleted-item sequence with the array's contents, in order.
                arraySetterHelper(deletedItemArray, DELETEDITEM$4);
            }
        }

        public void setDeletedItemArray(int i, DeletedItem deletedItem)
        {
            synchronized (monitor())
            {
                check_orphaned();
                DeletedItem target = null;
                // Overwrites an existing deleted-item in place and never appends one.
                target = (DeletedItem) get_store().find_element_user(DELETEDITEM$4, i);
                if (target == null)
                {
                    throw new IndexOutOfBoundsException();
                }
                target.set(deletedItem);
            }
        }

        public DeletedItem insertNewDeletedItem(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                DeletedItem target = null;
                // Inserts at position i among deleted-items only.
                target = (DeletedItem) get_store().insert_element_user(DELETEDITEM$4, i);
                return target;
            }
        }

        public DeletedItem addNewDeletedItem()
        {
            synchronized (monitor())
            {
                check_orphaned();
                DeletedItem target = null;
                // Appends an empty deleted-item after the last existing one.
                target = (DeletedItem) get_store().add_element_user(DELETEDITEM$4);
                return target;
            }
        }

        public void removeDeletedItem(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Later deleted-items move up one index after the removal.
                get_store().remove_element(DELETEDITEM$4, i);
            }
        }
    }
}
