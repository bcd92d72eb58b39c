package com.ellebex.toro.mybatis.toolbox.result;

// SKELETON: written from the build's missing types; complete it from its callers.
public class DAOSupportImpl {
}
