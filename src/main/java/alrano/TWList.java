package alrano;

/**
 * The list view that integration code gets of a business object array.
 */
public interface TWList
{
    int getArraySize();

    Object getArrayData(int index);

    void setArrayData(int index, Object value);

    void addArrayData(Object value);

    void removeIndex(int index);
}
