package app;

import arc.utils.LRUCache;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruMap extends LinkedHashMap
{
    private LRUCache cache;
    private int maxSize;

    /** Holds at most maxSize entries for the cache, in the order they were last used. */
    public LruMap( LRUCache cache, int maxSize )
    {
        super( 16, 0.75f, true );
        this.cache = cache;
        this.maxSize = maxSize;
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry eldest)
    {
        if( size( ) > maxSize )
        {
            LRUCache.handleEntry( cache, eldest.getKey( ), eldest.getValue( ) );
            return true;
        }
        return false;
    }
}
