/*
 * Holds one push operation as a numeric action, an alias, a set of tags and a flag. It has no
 * logic, and nothing checks that the flag matches which of alias or tags is filled.
 */
package com.albetia.youguang.model;

import java.util.Set;

/**
 * One push alias or tag operation.
 */
public class TagAliasBean {

    private int action;
    private String alias;
    /**
     * The setter stores the caller's set itself, not a copy, so later changes to that set show up
     * here.
     */
    private Set<String> tags;
    /**
     * This is a primitive boolean, so it is false unless set.
     */
    private boolean aliasAction;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Set<String> getTags() {
        return tags;
    }

    public void setTags(Set<String> tags) {
        this.tags = tags;
    }

    public boolean isAliasAction() {
        return aliasAction;
    }

    public void setAliasAction(boolean aliasAction) {
        this.aliasAction = aliasAction;
    }

    @Override
    public String toString() {
        return "TagAliasBean{action=" + action + ", alias=" + alias + ", tags=" + tags + ", aliasAction=" + aliasAction + "}";
    }
}
