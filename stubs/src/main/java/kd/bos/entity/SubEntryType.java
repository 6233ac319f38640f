// Stand-in for the host platform: the type of a sub-entry (rows held by an entry row).
package kd.bos.entity;

public class SubEntryType extends EntryType {

    public SubEntryType(String name, String path) {
        super(name, path);
    }
}
