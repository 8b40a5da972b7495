/*
 * Handles the shared command-line options for the programs and prints their usage, version and
 * patch text. Subclasses set the static product name and parameter help text through the two
 * setters, then call checkOption with the raw arguments. Only the first argument is examined:
 * help, version and patch requests print their text and return false, and anything else returns
 * true so the caller goes on.
 */
package com.m.expimp;

import com.m.expimp.common.Utils;

/**
 * Common option handling and usage output for the command-line programs.
 */
public abstract class BaseMain {
    /**
     * Help text for the parameters, appended after the options list by printUsage; until
     * setParameterMsg runs it is null and prints as "null".
     */
    static String parameter = null;
    /**
     * Used in the usage header and passed to the product and version info lines, so it should be
     * set before checkOption.
     */
    static String product = null;

    /**
     * An empty array counts as a help request; on the normal path the product line is still
     * printed before returning true.
     */
    protected static boolean checkOption(String[] args) {
        if (args.length == 0) {
            printProductInfo(product);
            printUsage();
            return false;
        }

        if (args[0].equalsIgnoreCase("-h") || args[0].equalsIgnoreCase("--help")) {
            printProductInfo(product);
            printUsage();
            return false;
        }

        if (args[0].equalsIgnoreCase("-v") || args[0].equalsIgnoreCase("--version")) {
            printVersionInfo(product);
            return false;
        }

        if (args[0].equalsIgnoreCase("-p") || args[0].equalsIgnoreCase("--patch")) {
            printProductInfo(product);
            printPatchFiles();
            return false;
        }

        // Any first argument that is not a recognised option, such as "FILE=x", falls through to
        // here.
        printProductInfo(product);
        return true;
    }

    protected static void setParameterMsg(String _parameter) {
        parameter = _parameter;
    }

    protected static void setProduct(String _product) {
        product = _product;
    }

    private static String makeHeadUsage() {
        return "Usage : " + product + " [options] [parameter=value parameter=value ...]\n\n";
    }

    private static String makeOption() {
        return "Options:\n  -h|--help        Display the more detailed information.\n" + "  -v|--version     Display the version information.\n"
            + "  -p|--patch       Display the binary's patch information.\n\n";
    }

    protected static void printUsage() {
        System.out.println(makeHeadUsage() + makeOption() + parameter);
    }

    private static void printProductInfo(String product) {
    	System.out.println(Utils.makeProductInfo(product));
    }

    private static void printVersionInfo(String product) {
    	System.out.println(Utils.makeVersionInfo(product));
    }
    
    private static void printPatchFiles() {
        StringBuilder sb = new StringBuilder();
        sb.append("Patch files (");
        sb.append(replaceNewLineToComma(ProductConstants.BUILD_PATCHFILES));
        sb.append(")\n");
        System.out.println(sb.toString());
    }

    /**
     * For example "a.jar\nb.jar\n" becomes "a.jar, b.jar, ", is trimmed to "a.jar, b.jar,", and
     * loses the final comma to give "a.jar, b.jar". The loop also removes the repeated commas left
     * by blank lines at the end.
     */
    private static String replaceNewLineToComma(String text) {
        text = text.replaceAll("\n", ", ");
        text = text.trim();
        while (text.endsWith(",")) {
            text = text.substring(0, text.length() - 1);
            text = text.trim();
        }
        return text;
    }
}
