/*
 * Stand-in for the jtpl template engine (net.sf.jtpl), which no registry serves. Only what the
 * app calls: variables written {name}, and blocks between <!-- BEGIN: name --> and
 * <!-- END: name -->, each parse(name) appending the block with the assigned values to out().
 */
package net.sf.jtpl;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Template {

    private static final Pattern VARIABLE = Pattern.compile("\\{([A-Za-z0-9_.]+)\\}");

    private final String source;
    private final Map<String, String> vars = new HashMap<>();
    private final StringBuilder out = new StringBuilder();

    public Template(String templateSource) {
        source = templateSource;
    }

    public Template assign(String name, String value) {
        vars.put(name, value);
        return this;
    }

    /**
     * Appends the named block, its variables replaced by the assigned values (unassigned ones by
     * nothing). An unknown block adds nothing.
     */
    public Template parse(String blockName) {
        String begin = "<!-- BEGIN: " + blockName + " -->";
        String end = "<!-- END: " + blockName + " -->";
        int start = source.indexOf(begin);
        int stop = source.indexOf(end, start + 1);
        if (start < 0 || stop < 0) {
            return this;
        }
        Matcher m = VARIABLE.matcher(source.substring(start + begin.length(), stop));
        StringBuffer block = new StringBuffer();
        while (m.find()) {
            String value = vars.get(m.group(1));
            m.appendReplacement(block, Matcher.quoteReplacement(value == null ? "" : value));
        }
        m.appendTail(block);
        out.append(block);
        return this;
    }

    public String out() {
        return out.toString();
    }
}
