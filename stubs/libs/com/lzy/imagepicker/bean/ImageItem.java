// Stand-in for lzy ImagePicker ImageItem (with the app's pid field): one picked or shown image.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    /** A file path, or a URI string for images not on the device. */
    public String path;
    /** The server's id of an image that was loaded from it; null for a newly picked one. */
    public String pid;

    /** Two items are the same image when their paths are equal. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageItem)) return false;
        String other = ((ImageItem) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
