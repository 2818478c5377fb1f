// Stand-in for the Kingdee Cosmic platform (host): the functions a formula may call, as the function setting page lists them.
package kd.bos.entity.function;

import java.util.Arrays;
import java.util.List;

public class FunctionTypes {

    private final List<String> functions = Arrays.asList("ABS", "ROUND", "MAX", "MIN", "IF");

    public static FunctionTypes get() {
        return new FunctionTypes();
    }

    public static String serializeToXML(FunctionTypes types) {
        StringBuilder xml = new StringBuilder("<FunctionTypes>");
        types.functions.forEach(name -> xml.append("<FunctionType Name=\"").append(name).append("\"/>"));
        return xml.append("</FunctionTypes>").toString();
    }
}
