/*
 * Storage that keeps nothing between runs: it lists no batches, refuses to load one, and creates
 * in-memory batches.
 */
package app.persistence;

import java.util.ArrayList;
import java.util.List;

public class InMemoryStorage implements BatchStorage {

  @Override
  public EventBatch loadBatch(BatchContext batchContext) {
    throw new UnsupportedOperationException("InMemory storage does not persist batches.");
  }

  @Override
  public List listBatches() {
    return new ArrayList();
  }

  @Override
  public EventBatch newBatch(BatchContext context) {
    return new InMemoryBatch(context);
  }
}
