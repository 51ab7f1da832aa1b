/*
 * Abstracts where batches live: loading one by context, listing stored ones, creating new ones.
 */
package app.persistence;

import java.io.IOException;
import java.util.List;

public interface BatchStorage {

  EventBatch loadBatch(BatchContext batchContext) throws IOException;

  List listBatches() throws IOException;

  EventBatch newBatch(BatchContext context) throws IOException;
}
