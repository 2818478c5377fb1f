// Stand-in for the Kingdee Cosmic platform (host): edits a formula text field at its cursor (kept in the page cache).
package kd.bos.designer.botp;

import kd.bos.form.IFormView;

public class FormulaEditHelper {

    private static String text(IFormView view, String field) {
        Object value = view.getModel().getValue(field);
        return value == null ? "" : value.toString();
    }

    private static int cursor(IFormView view, String field, String text) {
        String index = view.getPageCache().get(field + "_cursor");
        return index == null ? text.length() : Math.min(Integer.parseInt(index), text.length());
    }

    public static void setCursorIndex(IFormView view, String field, int index) {
        view.getPageCache().put(field + "_cursor", String.valueOf(index));
    }

    /** Inserts the text at the cursor and moves the cursor past it. */
    public static void insertExpression(IFormView view, String key, String field, String value) {
        String text = text(view, field);
        int cursor = cursor(view, field, text);
        view.getModel().setValue(field, text.substring(0, cursor) + value + text.substring(cursor));
        setCursorIndex(view, field, cursor + value.length());
    }

    /** Deletes the character before the cursor. */
    public static void backSpaceExpression(IFormView view, String key, String field) {
        String text = text(view, field);
        int cursor = cursor(view, field, text);
        if (cursor > 0) {
            view.getModel().setValue(field, text.substring(0, cursor - 1) + text.substring(cursor));
            setCursorIndex(view, field, cursor - 1);
        }
    }
}
