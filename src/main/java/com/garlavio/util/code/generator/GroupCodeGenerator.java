/*
 * Runs a list of generators one after another as a single named generator. generate calls each
 * child in list order, and an exception from one stops the rest. Name, hidden and always are only
 * stored and returned; they do not change how the children run.
 */
package com.garlavio.util.code.generator;

import java.util.List;

public class GroupCodeGenerator implements ICodeGenerator {

    private String name;
    private boolean hidden;
    private boolean always;
    private List<ICodeGenerator> generators;

    @Override
    public void generate() throws Exception {
        for (ICodeGenerator codeGenerator : generators){
            codeGenerator.generate();
        }
    }

    public List<ICodeGenerator> getGenerators() {
        return generators;
    }

    public void setGenerators(List<ICodeGenerator> generators) {
        this.generators = generators;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setAlways(boolean always) {
        this.always = always;
    }

    @Override
    public boolean isAlways() {
        return always;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }
}
