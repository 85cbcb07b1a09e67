/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.common;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import netcharts.util.NFParamException;

/**
 * Reads a chart template in the chart definition language: statements "Name = value;" where a
 * value is a comma-separated list of items, each a "quoted string", a number, a word (ON, red,
 * BARCHART, null) or a parenthesized list of items. Words are given as strings, numbers as
 * Doubles, null as null, lists as java.util.Lists.
 */
public class NFTemplate {

    private final String text;
    private int pos;

    private NFTemplate(String text) {
        this.text = text;
    }

    /**
     * The template's statements in their order, by name; a name given twice keeps the last value.
     */
    public static Map<String, List<Object>> parse(String template) {
        Map<String, List<Object>> params = new LinkedHashMap<String, List<Object>>();
        if (template == null) {
            return params;
        }
        NFTemplate parser = new NFTemplate(template);
        while (true) {
            parser.skipSpace();
            if (parser.pos >= parser.text.length()) {
                break;
            }
            if (parser.peek() == ';') {
                parser.pos++;
                continue;
            }
            String name = parser.word();
            if (name.length() == 0) {
                throw new NFParamException("Unexpected '" + parser.peek() + "' at " + parser.pos + " in chart template");
            }
            parser.skipSpace();
            if (parser.pos < parser.text.length() && parser.peek() == '=') {
                parser.pos++;
                params.put(name, parser.items(';'));
            } else {
                params.put(name, new ArrayList<Object>());
            }
            if (parser.pos < parser.text.length() && parser.peek() == ';') {
                parser.pos++;
            }
        }
        return params;
    }

    private char peek() {
        return text.charAt(pos);
    }

    private void skipSpace() {
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (Character.isWhitespace(c)) {
                pos++;
            } else if (c == '#' || (c == '/' && pos + 1 < text.length() && text.charAt(pos + 1) == '/')) {
                while (pos < text.length() && text.charAt(pos) != '\n') {
                    pos++;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Items up to the closing character (not consumed).
     */
    private List<Object> items(char close) {
        List<Object> items = new ArrayList<Object>();
        while (true) {
            skipSpace();
            if (pos >= text.length() || peek() == close) {
                return items;
            }
            char c = peek();
            if (c == ',') {
                pos++;
                continue;
            }
            if (c == '(') {
                pos++;
                items.add(items(')'));
                if (pos < text.length()) {
                    pos++;
                }
            } else if (c == '"' || c == '\'') {
                items.add(quoted(c));
            } else {
                items.add(value(word(close)));
            }
        }
    }

    private String quoted(char quote) {
        StringBuilder b = new StringBuilder();
        pos++;
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '\\' && pos < text.length()) {
                b.append(text.charAt(pos++));
            } else if (c == quote) {
                break;
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    private String word() {
        return word('\0');
    }

    /**
     * A bare token: up to a separator, the closing character or white space at its end.
     */
    private String word(char close) {
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c == ',' || c == ';' || c == '=' || c == '(' || c == ')' || c == close || c == '\n') {
                break;
            }
            pos++;
        }
        if (pos == start && pos < text.length() && text.charAt(pos) != ',' && text.charAt(pos) != ';') {
            pos++;
        }
        return text.substring(start, pos).trim();
    }

    private static Object value(String word) {
        if (word.equalsIgnoreCase("null")) {
            return null;
        }
        try {
            return Double.valueOf(word);
        } catch (NumberFormatException e) {
            return word;
        }
    }

    /**
     * The item as text (null stays null).
     */
    public static String text(Object item) {
        if (item instanceof List) {
            List list = (List) item;
            return list.isEmpty() ? null : text(list.get(0));
        }
        if (item instanceof Double) {
            double d = ((Double) item).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d)) {
                return String.valueOf((long) d);
            }
        }
        return item == null ? null : item.toString();
    }

    /**
     * The item as a number, or null when it is none.
     */
    public static Double number(Object item) {
        if (item instanceof Number) {
            return Double.valueOf(((Number) item).doubleValue());
        }
        if (item instanceof String) {
            try {
                return Double.valueOf(((String) item).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The item as a list (a single item is a list of one).
     */
    public static List<Object> list(Object item) {
        if (item instanceof List) {
            return (List<Object>) item;
        }
        List<Object> list = new ArrayList<Object>();
        list.add(item);
        return list;
    }

    /**
     * The item as a color: a color name (red, lightgray...), "#rrggbb" or "0xrrggbb"; null when
     * it is none.
     */
    public static Color color(Object item) {
        if (item instanceof Color) {
            return (Color) item;
        }
        if (!(item instanceof String)) {
            return null;
        }
        String s = ((String) item).trim().toLowerCase();
        try {
            if (s.startsWith("#")) {
                return new Color(Integer.parseInt(s.substring(1), 16));
            }
            if (s.startsWith("0x")) {
                return new Color(Integer.parseInt(s.substring(2), 16));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return COLORS.get(s);
    }

    private static final Map<String, Color> COLORS = new LinkedHashMap<String, Color>();
    static {
        COLORS.put("black", Color.black);
        COLORS.put("white", Color.white);
        COLORS.put("red", Color.red);
        COLORS.put("green", Color.green);
        COLORS.put("blue", Color.blue);
        COLORS.put("yellow", Color.yellow);
        COLORS.put("orange", Color.orange);
        COLORS.put("pink", Color.pink);
        COLORS.put("cyan", Color.cyan);
        COLORS.put("magenta", Color.magenta);
        COLORS.put("gray", Color.gray);
        COLORS.put("grey", Color.gray);
        COLORS.put("lightgray", Color.lightGray);
        COLORS.put("lightgrey", Color.lightGray);
        COLORS.put("darkgray", Color.darkGray);
        COLORS.put("darkgrey", Color.darkGray);
        COLORS.put("navy", new Color(0x000080));
        COLORS.put("maroon", new Color(0x800000));
        COLORS.put("purple", new Color(0x800080));
        COLORS.put("olive", new Color(0x808000));
        COLORS.put("teal", new Color(0x008080));
        COLORS.put("silver", new Color(0xC0C0C0));
        COLORS.put("lime", new Color(0x00FF00));
        COLORS.put("brown", new Color(0xA52A2A));
        COLORS.put("darkgreen", new Color(0x006400));
        COLORS.put("darkblue", new Color(0x00008B));
        COLORS.put("darkred", new Color(0x8B0000));
        COLORS.put("lightblue", new Color(0xADD8E6));
        COLORS.put("lightgreen", new Color(0x90EE90));
        COLORS.put("gold", new Color(0xFFD700));
        COLORS.put("violet", new Color(0xEE82EE));
    }
}
