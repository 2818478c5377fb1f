// Replacement for the tax cloud's shared module (kd.taxc.common): a text that could not be parsed.
package kd.taxc.common.cal.eval.tokenizer;

public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParseException(String message) {
        super(message);
    }
}
