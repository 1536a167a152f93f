package cn.mm.mqtt.entity;

/**
 * The advert server's answer: the speaker data of a text and the lengths of its parts, each as
 * comma-separated integers, and the number of parts.
 */
public class Adv {
    private String data;
    private String length;
    private int count;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The advert as the speaker receives it.
     */
    public static class Ads {
        private int count;
        private int[] data;
        private int[] length;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int[] getData() {
            return data;
        }

        public void setData(int[] data) {
            this.data = data;
        }

        public int[] getLength() {
            return length;
        }

        public void setLength(int[] length) {
            this.length = length;
        }
    }
}
