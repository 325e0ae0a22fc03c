package com.cytaren.app;

public final class R {
}
