package com.lannovan.app;

/**
 * Declares no members, so it carries no style IDs.
 */
public final class R$style {

}
