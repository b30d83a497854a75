/*
 * Checks ReflectiveCache.getOrCreate, which builds an instance from a class name and keeps it
 * under a key. The same key returns the same object and another key a new one. Bad classes fail
 * with reflection exceptions.
 */
package com.elvatix.adunion.base;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

public class ReflectiveCacheTest {

    public interface Ad {
    }

    static class FirstAd implements Ad {
        /**
         * The constructor is private, yet the first test expects creation to succeed, so
         * getOrCreate must reach non-public no-argument constructors.
         */
        private FirstAd() {
        }
    }

    static class WithArgument implements Ad {
        WithArgument(String name) {
        }
    }

    private static class Cache extends ReflectiveCache<Ad> {
    }

    private final Cache cache = new Cache();

    @Test
    public void aKeyGivesOneInstanceWhileItIsHeld() throws Exception {
        Ad first = cache.getOrCreate("gdt_x", FirstAd.class.getName(), Ad.class);

        assertSame(first, cache.getOrCreate("gdt_x", FirstAd.class.getName(), Ad.class));
        assertNotSame(first, cache.getOrCreate("gdt_y", FirstAd.class.getName(), Ad.class));
    }

    @Test(expected = ClassCastException.class)
    public void aClassOutsideTheTypeIsRefused() throws Exception {
        // ArrayList exists but is not an Ad, so the cast to the requested type fails.
        cache.getOrCreate("list", ArrayList.class.getName(), Ad.class);
    }

    @Test(expected = ClassNotFoundException.class)
    public void anUnknownClassIsNotFound() throws Exception {
        cache.getOrCreate("missing", "com.example.NoSuchAd", Ad.class);
    }

    @Test(expected = NoSuchMethodException.class)
    public void aClassWithoutANoArgumentConstructorIsRefused() throws Exception {
        // WithArgument has only a one-argument constructor.
        cache.getOrCreate("argument", WithArgument.class.getName(), Ad.class);
    }
}
