/*
 * Maps an upload answer: total, success and failure counts, plus the stored files' URLs grouped by
 * kind into Data lists of Item. It extends Result, so Result's fields are parsed alongside these.
 * sImagesFilter renames Item's fields when items are written back out with fastjson, which gives
 * the compact image JSON kept in PublicMessage.images.
 */
package com.albetia.youguang.im.model;

import com.alibaba.fastjson.serializer.NameFilter;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.albetia.youguang.im.volley.Result;

import java.util.List;

/** Answer of an upload: counts, and the URLs of the stored files by kind. */
public class UploadFileResult extends Result {
    /** Writes uploaded images as [{oUrl, tUrl}], the form the circle posts take. */
    public static final SerializeFilter sImagesFilter = new NameFilter() {
        @Override
        public String process(Object object, String name, Object value) {
            // The rename applies to every property with these names in whatever is serialized with
            // this filter, not only Item; for example, an Item with both URLs becomes
            // {"oUrl":"…","tUrl":"…"}.
            if ("originalUrl".equals(name)) {
                return "oUrl";
            }
            if ("thumbnailUrl".equals(name)) {
                return "tUrl";
            }
            // Any other property keeps its own name.
            return name;
        }
    };

    /**
     * The counts are plain ints filled by parsing; a count missing from the answer stays 0.
     */
    private int failure;
    private int success;
    private int total;
    /**
     * data is null when the answer has no data object, so read getData before any list.
     */
    private Data data;

    public int getFailure() { return failure; }
    public void setFailure(int failure) { this.failure = failure; }
    public int getSuccess() { return success; }
    public void setSuccess(int success) { this.success = success; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    public static class Data {
        /**
         * Each list is null when the answer holds no entry of that kind, so check each one before
         * iterating.
         */
        private List<Item> images;
        private List<Item> audios;
        private List<Item> videos;
        private List<Item> files;
        private List<Item> others;

        public List<Item> getImages() { return images; }
        public void setImages(List<Item> images) { this.images = images; }
        public List<Item> getAudios() { return audios; }
        public void setAudios(List<Item> audios) { this.audios = audios; }
        public List<Item> getVideos() { return videos; }
        public void setVideos(List<Item> videos) { this.videos = videos; }
        public List<Item> getFiles() { return files; }
        public void setFiles(List<Item> files) { this.files = files; }
        public List<Item> getOthers() { return others; }
        public void setOthers(List<Item> others) { this.others = others; }
    }

    /**
     * One stored file: its full URL and its thumbnail URL, which sImagesFilter renames on output.
     */
    public static class Item {
        private String originalUrl;
        private String thumbnailUrl;

        public String getOriginalUrl() { return originalUrl; }
        public void setOriginalUrl(String originalUrl) { this.originalUrl = originalUrl; }
        public String getThumbnailUrl() { return thumbnailUrl; }
        public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
    }
}
