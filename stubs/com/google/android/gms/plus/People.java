/*
 * Stand-in for Play services' com.google.android.gms.plus.People, the type of Plus.PeopleApi (Play
 * services is not here). It answers from the connected GmsStandIn.User; the visible people come
 * as one page.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.List;

public class People {
    public interface OrderBy {
        int ALPHABETICAL = 0;
        int BEST = 1;
    }

    public interface LoadPeopleResult extends Result {
        PersonBuffer getPersonBuffer();
    }

    public Person getCurrentPerson(GoogleApiClient googleApiClient) {
        return googleApiClient.user(Plus.API).person;
    }

    /**
     * orderBy and pageToken are ignored here, whereas Play services sorts the people by orderBy
     * and pages through them with the token.
     */
    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient googleApiClient, int orderBy, String pageToken) {
        final List<Person> people = googleApiClient.user(Plus.API).visiblePeople;
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
            @Override
            public Status getStatus() {
                return new Status(0);
            }

            @Override
            public PersonBuffer getPersonBuffer() {
                return new PersonBuffer(people);
            }
        });
    }
}
