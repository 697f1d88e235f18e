package com.oplus.rftoolkitlib;

public final class R { 
    private R() {} 
}
