package com.ellebex.toro.mybatis.toolbox.type;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface StringBasedTypeHandler<T> {
}
