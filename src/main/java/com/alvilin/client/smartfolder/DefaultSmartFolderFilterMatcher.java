/*
 * Decides whether a resolved value satisfies a smart folder filter by picking a comparator from
 * the filter's criteria type and calling the method for the filter's operator. A static map,
 * filled once when the class loads and shared by every instance, holds one comparator per
 * supported type. Each comparator overrides only the operators that make sense for its type and
 * inherits throwing defaults for the rest. In every comparator the filter value is passed as
 * expected and the resolved value as actual, so lessThan and greaterThan read as "actual is less
 * than expected".
 */
package com.alvilin.client.smartfolder;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.SmartFolderFilter;
import com.alvilin.client.persistence.common.ID;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class DefaultSmartFolderFilterMatcher implements SmartFolderFilterMatcher {


    /**
     * Keyed by SmartFolderFilter.Type, and a type absent here has no comparator. Because the map
     * uses the raw Comparator type, match can call any comparator with plain Object arguments. The
     * filter value and the resolved value must therefore really be of the type the comparator was
     * declared with, or a ClassCastException follows.
     */
    static final private Map<SmartFolderFilter.Type, Comparator> criteriaTypeToComparator =
            CollectionsFactory.newHashMap();

    static {
        // Booleans support only the equality operators. A null expected never matches, and a null
        // actual matches notEquals whenever expected is set.
        criteriaTypeToComparator.put(SmartFolderFilter.Type.BOOLEAN, new Comparator<Boolean>() {
            @Override
            public boolean equals(Boolean expected, Boolean actual) {
                return expected != null && expected.equals(actual);
            }

            @Override
            public boolean notEquals(Boolean expected, Boolean actual) {
                return expected != null && !expected.equals(actual);
            }

        });
        // Dates support only ordering. lessThan is true when expected is after actual, meaning the
        // resolved date lies before the filter date. Equal dates match neither operator, and a
        // null on either side matches neither.
        criteriaTypeToComparator.put(SmartFolderFilter.Type.DATE, new Comparator<Date>() {
            @Override
            public boolean lessThan(Date expected, Date actual) {
                return expected != null && actual != null && expected.after(actual);
            }

            @Override
            public boolean greaterThan(Date expected, Date actual) {
                return expected != null && actual != null && expected.before(actual);
            }

        });
        // Lists are matched as sets of choices: contains means at least one expected element
        // appears in actual, compared with the elements' equals.
        criteriaTypeToComparator.put(SmartFolderFilter.Type.ENUMERATION, new Comparator<List>() {
            @Override
            public boolean contains(List expected, List actual) {
                // A non-empty expected list can share nothing with an empty actual list, so this
                // answers at once. A null or empty expected list skips the loop below and also
                // yields false.
                if (expected != null && actual != null && !expected.isEmpty() && actual.isEmpty()) {
                    return false;
                }
                if (expected != null && !expected.isEmpty()) {
                    for (ListIterator li = expected.listIterator(); li.hasNext();) {
                        if (actual.contains(li.next())) {
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean notContains(List expected, List actual) {
                if (expected != null && actual != null && !expected.isEmpty() && actual.isEmpty()) {
                    return true;
                }
                if (expected != null && !expected.isEmpty()) {
                    for (ListIterator li = expected.listIterator(); li.hasNext();) {
                        if (actual.contains(li.next())) {
                            return false;
                        }
                    }
                }
                return true;
            }

        });
        // Follows the same set rule as ENUMERATION, but elements are compared as Strings ignoring
        // case, so every element of both lists must be a String. Example: expected ["open"]
        // against actual ["Closed", "OPEN"] reaches "OPEN" in the inner loop and returns true.
        criteriaTypeToComparator.put(SmartFolderFilter.Type.CASE_INSENSITIVE_STRING_ENUMERATION, new Comparator<List>() {
            @Override
            public boolean contains(List expected, List actual) {
                if (expected != null && actual != null && !expected.isEmpty() && actual.isEmpty()) {
                    return false;
                }
                if (expected != null && !expected.isEmpty()) {
                    // Both loops run from the last index down. Order has no effect on the result,
                    // because any single match ends the scan.
                    for (int e = expected.size() - 1; e >= 0; e--) {
                        String expectedString = (String) expected.get(e);
                        for (int a = actual.size() - 1; a >= 0; a--) {
                            if (expectedString.equalsIgnoreCase((String) actual.get(a))) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean notContains(List expected, List actual) {
                if (expected != null && actual != null && !expected.isEmpty() && actual.isEmpty()) {
                    return true;
                }
                if (expected != null && !expected.isEmpty()) {
                    for (int e = expected.size() - 1; e >= 0; e--) {
                        String expectedString = (String) expected.get(e);
                        for (int a = actual.size() - 1; a >= 0; a--) {
                            if (expectedString.equalsIgnoreCase((String) actual.get(a))) {
                                return false;
                            }
                        }
                    }
                }
                return true;
            }

        });
        // IDs support only the equality operators, decided by ID.equals.
        criteriaTypeToComparator.put(SmartFolderFilter.Type.ID, new Comparator<ID>() {
            @Override
            public boolean equals(ID expected, ID actual) {
                return expected != null && expected.equals(actual);
            }

            @Override
            public boolean notEquals(ID expected, ID actual) {
                return expected != null && !expected.equals(actual);
            }

        });
        // equals uses BigDecimal.equals, which also compares scale, so 1.0 and 1.00 are not equal
        // here. lessThan and greaterThan use compareTo, which ignores scale.
        criteriaTypeToComparator.put(SmartFolderFilter.Type.NUMBER, new Comparator<BigDecimal>() {
            @Override
            public boolean equals(BigDecimal expected, BigDecimal actual) {
                return expected != null && expected.equals(actual);
            }

            @Override
            public boolean notEquals(BigDecimal expected, BigDecimal actual) {
                return expected != null && !expected.equals(actual);
            }

            @Override
            public boolean lessThan(BigDecimal expected, BigDecimal actual) {
                // True when expected is the larger value. Example: a filter of 10 against a
                // resolved 7 gives compareTo 1, so lessThan is true and greaterThan is false.
                return expected != null && actual != null && expected.compareTo(actual) > 0;
            }

            @Override
            public boolean greaterThan(BigDecimal expected, BigDecimal actual) {
                return expected != null && actual != null && expected.compareTo(actual) < 0;
            }

        });
        // Strings support the equality and substring operators, all ignoring case, but not
        // ordering.
        criteriaTypeToComparator.put(SmartFolderFilter.Type.STRING, new Comparator<String>() {
            @Override
            public boolean equals(String expected, String actual) {
                return expected != null && expected.equalsIgnoreCase(actual);
            }

            @Override
            public boolean notEquals(String expected, String actual) {
                return expected != null && !expected.equalsIgnoreCase(actual);
            }

            @Override
            public boolean contains(String expected, String actual) {
                // Both sides are upper-cased with the default locale before the substring test.
                // Example: expected "ab" against actual "xAbY" tests "XABY" for "AB" and returns
                // true. An empty expected string is contained in every non-null actual.
                return expected != null && actual != null && actual.toUpperCase().contains(expected.toUpperCase());
            }

            @Override
            public boolean notContains(String expected, String actual) {
                // A null on either side gives false here as well as in contains, so the two are
                // not negations of each other for nulls.
                return expected != null && actual != null && !actual.toUpperCase().contains(expected.toUpperCase());
            }

        });
        // Same as ENUMERATION, except the loop is entered for an empty expected list too. There it
        // runs zero times, so the results equal ENUMERATION's.
        criteriaTypeToComparator.put(SmartFolderFilter.Type.PO, new Comparator<List>() {
            @Override
            public boolean contains(List expected, List actual) {
                if (expected != null && actual != null && !expected.isEmpty() && actual.isEmpty()) {
                    return false;
                }
                if (expected != null) {
                    for (ListIterator li = expected.listIterator(); li.hasNext();) {
                        if (actual.contains(li.next())) {
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean notContains(List expected, List actual) {
                if (expected != null && actual != null && !expected.isEmpty() && actual.isEmpty()) {
                    return true;
                }
                if (expected != null) {
                    for (ListIterator li = expected.listIterator(); li.hasNext();) {
                        if (actual.contains(li.next())) {
                            return false;
                        }
                    }
                }
                return true;
            }

        });
        // Same rules as PO: contains needs one shared element by equals, and notContains needs
        // none.
        criteriaTypeToComparator.put(SmartFolderFilter.Type.CATEGORY, new Comparator<List>() {
            @Override
            public boolean contains(List expected, List actual) {
                if (expected != null && actual != null && !expected.isEmpty() && actual.isEmpty()) {
                    return false;
                }
                if (expected != null) {
                    for (ListIterator li = expected.listIterator(); li.hasNext();) {
                        if (actual.contains(li.next())) {
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean notContains(List expected, List actual) {
                if (expected != null && actual != null && !expected.isEmpty() && actual.isEmpty()) {
                    return true;
                }
                if (expected != null) {
                    for (ListIterator li = expected.listIterator(); li.hasNext();) {
                        if (actual.contains(li.next())) {
                            return false;
                        }
                    }
                }
                return true;
            }

        });
    }

    /**
     * match reads this filter's value, operator and criteria on every call rather than keeping
     * copies of them.
     */
    private final SmartFolderFilter filter;

    public DefaultSmartFolderFilterMatcher(SmartFolderFilter filter) {
        this.filter = filter;
    }

    @Override
    public SmartFolderFilter getFilter() {
        return filter;
    }

    @Override
    public boolean match(Object resolvedValue) {
        // Null against null matches whatever the operator is, while exactly one null falls through
        // to false.
        if (resolvedValue == null && filter.getFilterVal() == null) {
            return true;
        }
        if (resolvedValue != null && filter.getFilterVal() != null) {
            // Looks up the comparator by the criteria's type, then dispatches by operator. An
            // operator the chosen comparator does not override throws
            // UnsupportedOperationException, for example LESS_THAN on a STRING criterion.
            Comparator<Object> c = criteriaTypeToComparator.get(filter.getFilterBy().getType());
            switch (filter.getFilterOp()) {
                case EQUALS:
                    return c.equals(filter.getFilterVal(), resolvedValue);
                case NOT_EQUALS:
                    return c.notEquals(filter.getFilterVal(), resolvedValue);
                case CONTAINS:
                    return c.contains(filter.getFilterVal(), resolvedValue);
                case NOT_CONTAINS:
                    return c.notContains(filter.getFilterVal(), resolvedValue);
                case LESS_THAN:
                    return c.lessThan(filter.getFilterVal(), resolvedValue);
                case GREATER_THAN:
                    return c.greaterThan(filter.getFilterVal(), resolvedValue);
                // Any operator not listed here yields false.
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Every method of this base throws, so each type overrides only the operators it allows. Its
     * two-argument equals is an overload and does not replace Object.equals.
     */
    private static abstract class Comparator<T> implements Serializable {
        public boolean equals(T expected, T actual) {
            throw new UnsupportedOperationException();
        }

        public boolean notEquals(T expected, T actual) {
            throw new UnsupportedOperationException();
        }

        public boolean contains(T expected, T actual) {
            throw new UnsupportedOperationException();
        }

        public boolean notContains(T expected, T actual) {
            throw new UnsupportedOperationException();
        }

        public boolean lessThan(T expected, T actual) {
            throw new UnsupportedOperationException();
        }

        public boolean greaterThan(T expected, T actual) {
            throw new UnsupportedOperationException();
        }
    }
}
