// Stand-in for the host's API: the R engine interactor (no R is run; the data model passes through).
package com.obvezo.core.interaction;

import com.obvezo.core.session.SessionImpl;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.spi.InteractorListener;

import java.util.ArrayDeque;
import java.util.Deque;

public class RInteractor extends StandInInteractor {
    public static final String ID = "rinteractor";

    public RInteractor(SessionImpl session, InteractorListener listener) {
        super(ID, session, listener);
    }

    /**
     * getDataModel: the request's data unchanged, unless the script in "rinteractor.syntax" has
     * unbalanced brackets or quotes: then an RSyntaxError event and null.
     */
    protected byte[] answer(String requestName, Properties properties, byte[] data) {
        if (!"getDataModel".equals(requestName)) return null;
        Object syntax = properties == null ? null : properties.getProperty(ID + ".syntax");
        String problem = checkSyntax(syntax == null ? "" : syntax.toString());
        if (problem != null) {
            sendError("RSyntaxError", problem);
            return null;
        }
        return data;
    }

    /** Null when (), [], {} and quotes balance; else what is wrong and where. */
    static String checkSyntax(String script) {
        Deque<int[]> open = new ArrayDeque<>();
        int line = 1;
        for (int i = 0; i < script.length(); i++) {
            char c = script.charAt(i);
            if (c == '\n') {
                line++;
            } else if (c == '#') {
                while (i + 1 < script.length() && script.charAt(i + 1) != '\n') i++;
            } else if (c == '"' || c == '\'' || c == '`') {
                int start = line;
                int j = i + 1;
                while (j < script.length() && script.charAt(j) != c) {
                    if (script.charAt(j) == '\\') j++;
                    else if (script.charAt(j) == '\n') line++;
                    j++;
                }
                if (j >= script.length()) return "unterminated string " + c + " starting on line " + start;
                i = j;
            } else if (c == '(' || c == '[' || c == '{') {
                open.push(new int[] {c, line});
            } else if (c == ')' || c == ']' || c == '}') {
                char expected = c == ')' ? '(' : c == ']' ? '[' : '{';
                if (open.isEmpty() || open.peek()[0] != expected) return "unexpected '" + c + "' on line " + line;
                open.pop();
            }
        }
        if (!open.isEmpty()) return "'" + (char) open.peek()[0] + "' opened on line " + open.peek()[1] + " is not closed";
        return null;
    }
}
