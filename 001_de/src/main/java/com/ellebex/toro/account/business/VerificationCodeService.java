package com.ellebex.toro.account.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface VerificationCodeService {
}
