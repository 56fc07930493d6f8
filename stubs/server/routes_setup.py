"""Server stand-in: the first sync after login (AppSetupActivity): each type's feeder, areas and line users."""
from store import area_ids, customers_for, feeder_of, manager_of, ok, person, role_of, route, view


@route('GET', 'getCurrentFeeder', types=('feeder',))
def current_feeder(req):
    feeder = role_of(req.user)
    manager = manager_of(feeder)
    return ok(dict(person(feeder), managers=[person(manager)] if manager else []))


@route('GET', 'mgetFeeders', types=('manager',))
def manager_with_feeder(req):
    return ok(dict(person(role_of(req.user)), feederID=person(feeder_of(req.user))))


@route('GET', 'opratorGetFeeder', types=('operator',))
def operator_feeder(req):
    return ok(person(feeder_of(req.user)))


@route('GET', 'getCollectorUsers', types=('collector',))
def collector_with_areas(req):
    collector, feeder = role_of(req.user), feeder_of(req.user)
    areas = area_ids(collector, feeder)
    return ok(dict(person(collector), areas=[area for area in feeder['areas'] if area['_id'] in areas]))


def line_users(req):
    return ok([view(customer) for customer in customers_for(req.user)])


route('GET', 'feeders/lineUsers', types=('feeder', 'manager'))(line_users)
route('GET', 'operators/getLineUsers', types=('operator',))(line_users)
route('GET', 'collectors/getLineUsers', types=('collector',))(line_users)
