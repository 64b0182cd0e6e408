// Stand-in for the NetEase IM SDK's TeamService: the teams the account is in, held in memory.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TeamService {
    private final Map<String, Team> teams = new LinkedHashMap<>();

    public Team queryTeamBlock(String teamId) {
        return teamId == null ? null : teams.get(teamId);
    }

    public List<Team> queryTeamListBlock() {
        return new ArrayList<>(teams.values());
    }

    public void saveTeam(Team team) {
        teams.put(team.getId(), team);
    }
}
