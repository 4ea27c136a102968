/*
 * Common contract for single generators and groups: generate, plus a name and hidden and always
 * flags.
 */
package com.garlavio.util.code.generator;

/**
 * 生成器，生成代码或其他文本文件
 */
public interface ICodeGenerator {

    void generate() throws Exception;

    String getName();

    boolean isHidden();

    boolean isAlways();

}
