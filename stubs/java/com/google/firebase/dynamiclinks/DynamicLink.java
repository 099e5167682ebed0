// Stand-in for Firebase Dynamic Links' DynamicLink: the real one needs Google's servers to
// shorten links. Long links are built locally as <domainUriPrefix>/?link=<encoded link>[&ibi=..];
// "shortening" is done locally too: <domain prefix of the long link>/<base-36 hash of the long link>.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    /** The long dynamic link. */
    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private IosParameters iosParameters;
        private Uri longLink;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        /** Accepted but adds nothing to the link. */
        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            this.iosParameters = iosParameters;
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        /** Throws IllegalStateException when the link or the domain URI prefix is missing. */
        public DynamicLink buildDynamicLink() {
            if (link == null || domainUriPrefix == null || domainUriPrefix.isEmpty()) {
                throw new IllegalStateException("link and domain URI prefix are required");
            }
            String url = stripSlashes(domainUriPrefix) + "/?link=" + Uri.encode(link.toString());
            if (iosParameters != null) {
                url += "&ibi=" + Uri.encode(iosParameters.bundleId);
            }
            return new DynamicLink(Uri.parse(url));
        }

        /**
         * Already complete: succeeds with the short link, or fails with an IllegalStateException
         * when neither a long link nor a link (with a domain URI prefix) was set.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            Uri longUri;
            try {
                longUri = longLink != null ? longLink : buildDynamicLink().getUri();
            } catch (IllegalStateException e) {
                return Tasks.forException(e);
            }
            String path = longUri.getEncodedPath() == null ? "" : longUri.getEncodedPath();
            String prefix = longUri.getScheme() + "://" + longUri.getEncodedAuthority() + stripSlashes(path);
            String code = Long.toString(longUri.toString().hashCode() & 0xffffffffL, 36);
            final Uri shortUri = Uri.parse(prefix + "/" + code);
            return Tasks.<ShortDynamicLink>forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortUri;
                }
            });
        }

        private static String stripSlashes(String s) {
            int end = s.length();
            while (end > 0 && s.charAt(end - 1) == '/') {
                end--;
            }
            return s.substring(0, end);
        }
    }

    public static class AndroidParameters {
        AndroidParameters() {
        }

        public static class Builder {
            public Builder() {
            }

            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }

    public static class IosParameters {
        final String bundleId;

        IosParameters(String bundleId) {
            this.bundleId = bundleId;
        }

        public static class Builder {
            private final String bundleId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public IosParameters build() {
                return new IosParameters(bundleId);
            }
        }
    }
}
