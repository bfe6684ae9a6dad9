package melnevex.lib.v3.skilllane;

import app.auth.model.Token;
import melnevex.lib.ookbeeme.service.BaseResponse;

/**
 * Response of POST auth/skilllane/token: the token that the course services are called with.
 */
public class SkillLaneRequestTokenCore extends BaseResponse<Token> {
}
