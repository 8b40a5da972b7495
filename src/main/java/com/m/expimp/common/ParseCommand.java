/*
 * Turns command-line words into key=value parameters and stores them in a ParamManager.
 * makeArgString joins the arguments with spaces and hands the string to parseArg. parseArg cuts
 * out one pair at a time, removes quotes according to the key, and sends EXCLUDE, REMAP_TABLESPACE
 * and REMAP_TABLE to their own setters and every other key to setValue. After the line is done, a
 * CFGFILE value, if any, is loaded through the same manager together with this parser.
 */
package com.m.expimp.common;

public class ParseCommand {
    private static final String whiteSpaceChars = " \t\r\n\f";
    private static final char keyValueSeparator = '=';
    private static final String quotationChars = "'\"";

    private String[] args;
    private ParamManager paramManager;

    public ParseCommand(String[] arg, ParamManager m) {
        args = arg;
        paramManager = m;
    }

    /**
     * Each argument is followed by a space, so ["USER=u1", "FILE=a.dat"] becomes "USER=u1
     * FILE=a.dat ". The final blank supplies the whitespace that ends the last unquoted value.
     */
    public void makeArgString() throws Exception {
        StringBuffer strBuf = new StringBuffer("");

        for (int indx = 0, len = args.length; indx < len; indx++)
            strBuf.append(args[indx]).append(' ');

        parseArg(strBuf.toString());
    }

    /**
     * Each pass takes one key=value pair from the front of line and continues with the rest. Keys
     * are upper-cased. When no '=' remains, keyEnd reaches len and valueEnd ends at len + 1, which
     * stops the loop. This is how the trailing blanks end parsing.
     */
    public void parseArg(String line) throws Exception {

        String key;
        String value;
        int len;
        int keyStart;
        int keyEnd;
        int valueStart;
        int valueEnd = 0;
        boolean quoted = false;
        char quoteChar = (char) 0;

        while (true) {
            keyStart = 0;
            len = line.length();

            if (len <= 0)
                break;

            for (keyStart = 0; keyStart < len; keyStart++)
                if (whiteSpaceChars.indexOf(line.charAt(keyStart)) == -1)
                    break;

            // The key runs up to the first '='; without one, keyEnd is len.
            for (keyEnd = keyStart; keyEnd < len; keyEnd++)
                if (keyValueSeparator == line.charAt(keyEnd))
                    break;

            key = line.substring(keyStart, keyEnd).toUpperCase().trim();
            // Skips blanks after '='. When there was no '=', valueStart starts at len + 1 and this
            // loop does not run.
            for (valueStart = keyEnd + 1; valueStart < len; valueStart++)
                if (whiteSpaceChars.indexOf(line.charAt(valueStart)) == -1)
                    break;

            // USER and TABLE values may contain blanks. In "USER=a, b FILE=x " the scan stops at
            // the '=' of FILE (index 14), steps back over "FILE" to the blank at index 9, and the
            // value is "a, b".
            if (key.equals("USER") || key.equals("TABLE")) {
                // the value runs up to the word before the next '='
                for (valueEnd = valueStart; valueEnd < len; valueEnd++)
                    if (keyValueSeparator == line.charAt(valueEnd))
                        break;

                // When no further '=' exists, the value takes the rest of the line, including the
                // trailing blank, which setParameter trims.
                if (valueEnd < len) {
                    valueEnd--;

                    for (; valueStart < valueEnd; valueEnd--)
                        if (whiteSpaceChars.indexOf(line.charAt(valueEnd)) == -1)
                            break;

                    for (; valueStart < valueEnd; valueEnd--)
                        if (whiteSpaceChars.indexOf(line.charAt(valueEnd)) != -1)
                            break;
                }
            } else {
                // Blanks end the value only outside quotes, and only the quote character that
                // opened the quote can close it. For example FILE='a b.dat' keeps the blank, and
                // the value becomes a b.dat after eliminateQuot.
                quoted = false;
                for (valueEnd = valueStart; valueEnd < len; valueEnd++) {
                    if (quotationChars.indexOf(line.charAt(valueEnd)) != -1) {
                        if (quoted) {
                            if (quoteChar == line.charAt(valueEnd))
                                quoted = false;
                        } else {
                            quoted = true;
                            quoteChar = line.charAt(valueEnd);
                        }
                    } else if (!quoted) {
                        if (whiteSpaceChars.indexOf(line.charAt(valueEnd)) != -1)
                            break;
                    }
                }
            }

            // USER and TABLE values keep their quotes unchanged because they skip eliminateQuot.
            value = keyEnd < len ? line.substring(valueStart, valueEnd) : "";
            if (!key.equals("USER") && !key.equals("TABLE"))
                value = eliminateQuot(key, value);

            if (valueEnd > len)
                break;

            if (key.equalsIgnoreCase("EXCLUDE"))
                setExcludeParameter(key, value);
            else if (key.equalsIgnoreCase("REMAP_TABLESPACE"))
                setRemapTablespace(key, value);
            else if (key.equalsIgnoreCase("REMAP_TABLE"))
                setRemapTable(key, value);
            else
                setParameter(key, value);

            // For USER and TABLE the remainder starts at the blank before the next key, so the
            // next pass skips it as leading whitespace.
            line = line.substring(valueEnd, len);
        }

        String parameterFile = paramManager.getValue("CFGFILE");
        if (parameterFile != null)
            paramManager.loadParameter(parameterFile, this);
    }

    /**
     * QUERY and EXCLUDE keep single quotes and turn \' into '. Every other key loses all single
     * quotes. Double quotes are removed except for USERNAME, REMAP_TABLESPACE, FROMUSER and
     * TOUSER; for example "a" becomes a for FILE but stays "a" for TOUSER.
     */
    public String eliminateQuot(String key, String value) {
        if (key.equalsIgnoreCase("QUERY") || key.equalsIgnoreCase("EXCLUDE"))
            value = value.replaceAll("\\\\'", "'");
        else {
            value = value.replaceAll("'", "");
        }

        if (!key.equalsIgnoreCase("USERNAME") && !key.equalsIgnoreCase("REMAP_TABLESPACE") && !key.equalsIgnoreCase("FROMUSER") && !key.equalsIgnoreCase("TOUSER"))
            value = value.replaceAll("\"", "");

        return value;
    }

    /**
     * Only plain parameters are trimmed here; the three special setters receive the key and value
     * as cut.
     */
    private void setParameter(String key, String value) throws Exception {
        paramManager.setValue(key.trim(), value.trim());
    }

    private void setExcludeParameter(String key, String value) throws Exception {
        paramManager.setExcludeValue(key, value);
    }

    private void setRemapTablespace(String key, String value) throws Exception {
        paramManager.setRemapTablespace(key, value);
    }

    private void setRemapTable(String key, String value) throws Exception {
        paramManager.setRemapTable(key, value);
    }
}
