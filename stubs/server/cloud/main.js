// Cloud code of the backend stand-in: stands in for the app backend's Parse cloud functions
// (myTasks, updateProfile, submitRequest, updateLocation) and guards the fields only the server
// may set. Handlers return a value or throw a Parse.Error.
const { MASTER, nearbyWorkTasks, isExpired, distanceMiles } = require('../lib');

// Fields of _User that only the server (master key) changes.
const PROTECTED_USER_FIELDS = new Set(['instanceId', 'disabled', 'rewardsBalance', 'rewardsEarned', 'rewardsPending',
  'withdrawAmount', 'referralCode', 'referralBonusEarned', 'numAccepted', 'priratixEmailVerified']);
const NOT_PROFILE_FIELDS = new Set(['objectId', 'username', 'password', 'sessionToken', 'authData', 'ACL',
  'createdAt', 'updatedAt', 'emailVerified', ...PROTECTED_USER_FIELDS]);
const EMAIL_PATTERN = /^[^@\s]+@[^@\s]+\.[^@\s]+$/;
// A work task is completed at its location: the device's location must lie within this distance.
const COMPLETION_RADIUS_MILES = 1;

function requireUser(request) {
  if (!request.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'Invalid session token');
  return request.user;
}

Parse.Cloud.beforeSave(Parse.User, (request) => {
  if (request.master) return;
  const changed = request.object.dirtyKeys().filter((key) => PROTECTED_USER_FIELDS.has(key));
  if (changed.length) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Only the server may change ' + changed.join(', '));
  }
});

// A completion the app saves (DataStore.updateLocation): the user's own, of an open task, not yet
// reviewed, and for a work task made at the task's location. Campaign and location come from the
// task; a task without a location gets one at the device's location.
Parse.Cloud.beforeSave('CompletedTask', async (request) => {
  if (request.master) return;
  const user = requireUser(request);
  const completion = request.object;
  const owner = completion.get('user');
  if (!owner || owner.id !== user.id) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'A completion belongs to its user');
  if (request.original && (request.original.get('acceptedAt') || request.original.get('rejectedAt'))) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'This task has already been reviewed');
  }
  const reviewFields = completion.dirtyKeys().filter((key) => key === 'acceptedAt' || key === 'rejectedAt');
  if (reviewFields.length) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Only the server may set ' + reviewFields.join(', '));
  const taskPointer = completion.get('task');
  if (!taskPointer) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'task is required');
  const task = await new Parse.Query('Task').include('campaign').include('location').get(taskPointer.id, MASTER)
    .catch(() => null);
  if (!task) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No task ' + taskPointer.id);
  const campaign = task.get('campaign');
  if (isExpired(campaign)) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'This task has expired');
  const submitted = completion.get('submittedLocation');
  const location = task.get('location');
  const coordinates = location && location.get('coordinates');
  if (coordinates && (!submitted || distanceMiles(submitted.latitude, submitted.longitude,
    coordinates.latitude, coordinates.longitude) > COMPLETION_RADIUS_MILES)) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'This task must be completed at ' + location.get('address'));
  }
  completion.set('campaign', campaign);
  if (location) {
    completion.set('location', location);
  } else if (!completion.get('location')) {
    const here = new Parse.Object('Location');
    here.set({ name: campaign.get('businessName'), address: 'Completed on the device' });
    if (submitted) here.set('coordinates', submitted);
    completion.set('location', await here.save(null, MASTER));
  }
  if (!request.original) completion.setACL(new Parse.ACL(user));
});

// The user's completed tasks: own ones with location and campaign included, and the third-party
// entries in the form CompletedTask's map constructor reads (createdAt in seconds).
Parse.Cloud.define('myTasks', async (request) => {
  const user = requireUser(request);
  const own = await new Parse.Query('CompletedTask').equalTo('user', user).include('location').include('campaign')
    .descending('createdAt').limit(1000).find(MASTER);
  const thirdParty = await new Parse.Query('ThirdPartyCompletion').equalTo('user', user).descending('completedAt')
    .limit(1000).find(MASTER);
  return {
    priratixTasks: own.filter((task) => task.get('location') && task.get('campaign')),
    thirdPartyTasks: thirdParty.map((entry) => ({
      type: entry.get('type'),
      id: entry.get('offerId'),
      offerName: entry.get('offerName'),
      rewardAmount: entry.get('rewardAmount'),
      usdAmount: entry.get('usdAmount'),
      createdAt: entry.get('completedAt'),
    })),
  };
});

Parse.Cloud.define('updateProfile', async (request) => {
  const user = requireUser(request);
  const refused = Object.keys(request.params).filter((key) => NOT_PROFILE_FIELDS.has(key));
  if (refused.length) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Not profile fields: ' + refused.join(', '));
  }
  if (!Object.keys(request.params).length) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Nothing to update');
  user.set(request.params);
  await user.save(null, { sessionToken: user.getSessionToken() });
  return user;
});

Parse.Cloud.define('submitRequest', async (request) => {
  const email = String(request.params.email || '').trim();
  const taskname = String(request.params.taskname || '').trim();
  if (!EMAIL_PATTERN.test(email)) throw new Parse.Error(Parse.Error.INVALID_EMAIL_ADDRESS, 'A valid email is required');
  if (!taskname) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'taskname is required');
  const taskRequest = new Parse.Object('TaskRequest');
  taskRequest.set({ email, taskname });
  if (request.user) taskRequest.set('user', request.user);
  await taskRequest.save(null, MASTER);
  const requests = await new Parse.Query('TaskRequest').equalTo('taskname', taskname).count(MASTER);
  return { status: 'ok', id: taskRequest.id, requests };
});

// Stores the device's location on its installation (and the user) and answers the open work
// tasks within the radius (miles).
Parse.Cloud.define('updateLocation', async (request) => {
  const { radius, latitude, longitude, installationId } = request.params;
  const valid = (n, limit) => typeof n === 'number' && Number.isFinite(n) && Math.abs(n) <= limit;
  if (!valid(latitude, 90) || !valid(longitude, 180)) {
    throw new Parse.Error(Parse.Error.INVALID_JSON, 'latitude and longitude must be numbers');
  }
  if (typeof radius !== 'number' || !(radius >= 0)) throw new Parse.Error(Parse.Error.INVALID_JSON, 'radius must be a number');
  const point = new Parse.GeoPoint(latitude, longitude);
  let installationUpdated = false;
  if (installationId) {
    const installation = await new Parse.Query(Parse.Installation).equalTo('installationId', installationId).first(MASTER);
    if (installation) {
      await installation.save({ location: point, locationUpdatedAt: new Date() }, MASTER);
      installationUpdated = true;
    }
  }
  if (request.user) await request.user.save({ lastLocation: point }, MASTER);
  const tasks = await nearbyWorkTasks(request.user, latitude, longitude, radius);
  return { count: tasks.length, taskIds: tasks.map((task) => task.id), installationUpdated };
});
