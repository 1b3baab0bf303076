/*
 * ParseStreamLink calls exactly one of these, synchronously, once per parseLink.
 */
package com.galtavel.codes.utils.parser;

import java.util.List;

/**
 * Answer of ParseStreamLink: the streams found in a link, or why there are none.
 */
public interface LinkParserCallback {

    void onSuccess(List<Stream> streamList);

    void onError(String error);
}
