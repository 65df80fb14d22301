/*
 * Subclassing TypeToken keeps the List<RecentApp> type argument available at runtime, which Gson
 * needs to deserialize a generic list.
 */
package you.in.spark.parallel;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class ServiceListTypeToken extends TypeToken<List<RecentApp>> {
	final ParallelService parallelService;

	ServiceListTypeToken(ParallelService service) {
		parallelService = service;
	}
}
