/*
 * Prints each rendered template to standard output, ignoring the file name and context.
 */
package com.garlavio.util.code.generator;

import com.garlavio.util.code.CodeContext;

public class ConsoleCodeGenerator extends AbstractCodeGenerator {

    @Override
    protected void doGenerate(String filename, String content, CodeContext ctx) throws Exception {
        System.out.println(content);
    }
}
