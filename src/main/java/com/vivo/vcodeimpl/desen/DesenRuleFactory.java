/*
 * Builds desensitizing rules from a rule name and its config string, each as an anonymous
 * DesenRule whose priority sets its place in the run order. Both kinds share the stars helper for
 * their '*' runs. A bad config fails here at creation rather than at apply: an invalid pattern
 * throws PatternSyntaxException, and a non-number in a "mask" config throws NumberFormatException.
 */
package com.vivo.vcodeimpl.desen;

import com.vivo.vcodeimpl.desen.rule.DesenRule;

import java.util.regex.Pattern;

/**
 * Makes the rules named in an event's desensitize config:
 * "regex" (config: a pattern; each match becomes '*'s, runs first) and
 * "mask" (config: "head,tail"; all but the first head and last tail characters become '*').
 * Other names give no rule.
 */
final class DesenRuleFactory {
    private static final DesenRuleFactory INSTANCE = new DesenRuleFactory();

    private DesenRuleFactory() {
    }

    static DesenRuleFactory getInstance() {
        return INSTANCE;
    }

    DesenRule createRule(String name, String config) {
        if ("regex".equals(name)) {
            // Compiled once at creation, so every apply of this rule reuses the same pattern.
            final Pattern pattern = Pattern.compile(config);
            return new DesenRule() {
                @Override
                public void apply(DesenContent content) {
                    java.util.regex.Matcher matcher = pattern.matcher(content.getResult());
                    StringBuffer sb = new StringBuffer();
                    while (matcher.find()) {
                        // The replacement holds only '*' and no '$' or '\', so appendReplacement
                        // inserts it literally; pattern "\d+" turns "ab12c345" into "ab**c***".
                        matcher.appendReplacement(sb, stars(matcher.group().length()));
                    }
                    matcher.appendTail(sb);
                    content.setResult(sb.toString());
                }

                @Override
                public int getPriority() {
                    return 2;
                }
            };
        }
        if ("mask".equals(name)) {
            String[] parts = config.split(",");
            final int head = Integer.parseInt(parts[0].trim());
            // A config without a comma, such as "4", keeps the first 4 characters and masks to the
            // end, since tail becomes 0.
            final int tail = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
            return new DesenRule() {
                @Override
                public void apply(DesenContent content) {
                    String value = content.getResult();
                    // Values no longer than head+tail stay unchanged; config "2,3" turns
                    // "abcdefghij" into "ab*****hij", while "abcde" is left as it is.
                    if (value.length() > head + tail) {
                        content.setResult(value.substring(0, head) + stars(value.length() - head - tail)
                                + value.substring(value.length() - tail));
                    }
                }

                @Override
                public int getPriority() {
                    return 1;
                }
            };
        }
        return null;
    }

    private static String stars(int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append('*');
        }
        return sb.toString();
    }
}
