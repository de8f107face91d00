package app;

import arc.utils.LRUCache;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruMap extends LinkedHashMap
{
    private LRUCache cache;

    @Override
    protected final boolean removeEldestEntry(Map.Entry eldest)
    {
        if( size( ) > 0 )
        {
            LRUCache.handleEntry( cache, eldest.getKey( ), eldest.getValue( ) );
            return true;
        }
        return false;
    }
}
