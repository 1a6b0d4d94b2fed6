package com.telralix.insight.ide.eclipse.internal.scan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Persistent cache for the hashes of outer archives like jar files.
 */
class OuterHashCache {

    /**
     * Entry recording a hash with the file's modification time and size at caching time. equals
     * compares all three fields and hashCode uses only the hash, so equal entries always share a
     * hash code.
     */
    static class Entry implements Serializable {
        
        private static final long serialVersionUID = 8741694798145551452L;

        final String hash;
        final long modified;
        final long size;
        
        public Entry(String hash, long modified, long size) {
            if (hash == null) throw new IllegalArgumentException("hash missing");
            this.hash = hash;
            this.modified = modified;
            this.size = size;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || !Entry.class.equals(obj.getClass())) return false;
            
            Entry that = (Entry) obj;
            return modified == that.modified && size == that.size && hash.equals(that.hash);
        }
        
        @Override
        public int hashCode() {
            return hash.hashCode();
        }
        
        @Override
        public String toString() {
            return hash;
        }
    }
    
    /**
     * Volatile because load replaces the whole map, and readers must see either the old map or the
     * new one.
     */
    private volatile ConcurrentMap<File, Entry> entries;
    private volatile boolean dirty;
    
    public OuterHashCache() {
        entries = new ConcurrentHashMap<File, Entry>( 1024 );
    }
    
    /**
     * Gets the hash for the specified file. Note that the file size and last modification timestamp are used to verify
     * that the cache is up to date.
     * 
     * @param file The file to get the hash for, must not be {@code null}.
     * @return The hash of the file or {@code null} if not available. 
     */
    public String get(File file) {
        Entry entry = entries.get(file);
        
        if (entry == null) {
            return null;
        } else if (entry.modified == file.lastModified() && entry.size == file.length()) {
            return entry.hash;
        } else if (entries.remove(file, entry)) {
            dirty = true;
            return null;
        } else {
            // The entry was replaced concurrently, so look up the file again and check the newer
            // entry.
            return get(file);
        }
    }
    
    /**
     * Caches the hash for the specified file. Note that the file size and last modification timestamp are recorded as
     * well.
     * 
     * @param file The file to put into the cache, must not be {@code null}.
     * @param hash The hash of the file, must not be {@code null}.
     */
    public void put(File file, String hash) {
        // Timestamp and size are read here rather than when the hash was computed, so the hash
        // should be computed from the file's current contents.
        Entry entry = new Entry(hash, file.lastModified(), file.length());
        entries.put(file, entry);
        dirty = true;
    }
    
    /**
     * Removes stale entries from this cache.
     */
    public void purgeStaleEntries() {
        // Stale entries are collected first and removed afterwards, each with a conditional
        // remove. An entry replaced by a put during the scan therefore survives.
        Collection<Map.Entry<File, Entry>> stale = new ArrayList<Map.Entry<File, Entry>>();
        
        for (Map.Entry<File, Entry> entry : entries.entrySet()) {
            File file = entry.getKey();
            if (file.lastModified() != entry.getValue().modified || file.length() != entry.getValue().size) {
                stale.add(entry);
            }
        }
        
        for (Map.Entry<File, Entry> entry : stale) {
            if (entries.remove(entry.getKey(), entry.getValue())) {
                dirty = true;
            }
        }
    }
    
    /**
     * Purges this cache.
     */
    public void clear() {
        entries.clear();
        dirty = true;
    }
    
    /**
     * Determines whether this cache has been modified.
     * 
     * @return {@code true} if this cache has unsaved modifications, {@code false} otherwise.
     */
    public boolean isDirty() {
        return dirty;
    }
    
    @SuppressWarnings ("unchecked")
    public void load(File file) throws IOException {
        try {
            try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file))) {
                // Only the map type is checked at runtime; the element types are not. A stream
                // holding another object type ends up as an IOException.
                entries = (ConcurrentMap<File, Entry>) ois.readObject();
                // Reached only after a successful read, so a failed load leaves the dirty flag
                // unchanged.
                dirty = false;
            }
        } catch (ClassCastException e) {
            throw new IOException(e);
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }
    
    public void save(File file) throws IOException {
        // The absolute form guarantees a parent directory even for a bare relative file name.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file))) {
            oos.writeObject(entries);
            // Cleared only once writeObject has returned without throwing.
            dirty = false;
        }
    }
    
}
