/*
 * Parses a comma-separated list of Ant-style patterns into include, exclude and public pattern
 * lists. It then answers whether a name is matched and whether it is public. A leading "-", "+" or
 * "#" chooses the list, and a bare "*" turns on match-all. Include patterns go through addPattern,
 * which subclasses may override.
 */
package com.garlavio.util.code.model;

import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.util.AntPathMatcher;
import org.springframework.util.Assert;

/**
 * 支持Ant风格表达式且可指定公开项的解析器
 */
public class PatternParser {

    /**
     * 是否匹配全部
     */
    private boolean matchAll;

    /**
     * 公开项匹配表达式
     */
    private List<String> publicPatterns;

    /**
     * 包含匹配表达式
     */
    private List<String> includePatterns;

    /**
     * 排除匹配表达式
     */
    private List<String> excludePatterns;

    /**
     * 表达式匹配器
     */
    private AntPathMatcher matcher;

    /**
     * 构造解析器
     * <p>
     * 表达式分割时遵循如下规则：
     * <ul>
     *     <li>普通表达式：包含匹配表达式</li>
     *     <li>"*"：匹配全部</li>
     *     <li>"-"：排除匹配表达式</li>
     *     <li>"+"：包含匹配表达式</li>
     *     <li>"#"：公开项匹配表达式</li>
     * </ul>
     * 各表达式由','分隔
     * </p>
     *
     * @param pattern     表达式，多个以','分隔
     * @param keyName     配置项名
     */
    public PatternParser(String pattern, String keyName) {
        matcher = new AntPathMatcher();
        // A null or blank pattern fails here with an IllegalArgumentException whose message names
        // keyName.
        Assert.hasText(pattern, keyName + " pattern is required");
        String[] items = pattern.split("[,]");
        includePatterns = Lists.newArrayList();
        excludePatterns = Lists.newArrayList();
        publicPatterns = Lists.newArrayList();
        for (String item : items) {
            item = item.trim();
            // Only an item that is exactly "*" sets matchAll; an item like "*_log" has no prefix
            // and becomes an include pattern.
            if ("*".equals(item))
                matchAll = true;
            else if (item.startsWith("-"))
                excludePatterns.add(item.substring(1));
            else if (item.startsWith("+"))
                addPattern(item.substring(1));
            else if (item.startsWith("#"))
                publicPatterns.add(item.substring(1));
            else
                addPattern(item);
        }
    }

    /**
     * 判断给定项是否存在于表达式可匹配范围内
     *
     * @param item 给定项
     * @return 是否为匹配项
     */
    public boolean isMatches(String item) {
        // Exclusion wins over both include and matchAll: with "*,-sys_*", "sys_user" gives false
        // while "order" gives true.
        for (String pattern : excludePatterns)
            if (matcher.match(pattern, item))
                return false;
        for (String pattern : includePatterns)
            if (matcher.match(pattern, item))
                return true;
        return matchAll;
    }

    /**
     * 判断给定项是否启用公开访问权限
     *
     * @param item 给定项
     * @return 是否启用公开访问权限
     */
    public boolean isPublic(String item) {
        // Public patterns are checked on their own, so a "#x" item makes x public without making
        // it matched.
        for (String pattern : publicPatterns)
            if (matcher.match(pattern, item))
                return true;
        return false;
    }

    /**
     * 将表达式追加到包含匹配表达式中
     * 重复项忽略，子类可覆盖
     *
     * @param pattern 表达式
     */
    protected void addPattern(String pattern) {
        // Repeated include patterns are stored once, so matching order follows first appearance.
        if (!includePatterns.contains(pattern))
            includePatterns.add(pattern);
    }
}
