package com.ellebex.toro.mybatis.toolbox;

// SKELETON: written from the build's missing types; complete it from its callers.
public class DAOSupport {
}
